/*
 * Uploads a local file to Tencent Cloud COS and holds the calling thread until the upload ends.
 * Each call first posts the user's biz code to the server for temporary credentials, which
 * getTencentConfig parses into a TencentConfig. MyCredentialProvider wraps that config so a new
 * COS service and TransferManager can sign requests. The file goes under images/ with a random
 * UUID name, and progress is reported as a percentage. A result listener sets a shared
 * AtomicReference, and the caller's loop waits on it before returning an UploadResult or null.
 */
package com.elritia.jnds.utils

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.ObjectMapper
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.base.toJson
import com.elritia.jnds.beans.UploadResult
import com.elritia.jnds.biz.InfoBiz
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.CosXmlSimpleService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.cos.xml.transfer.TransferState
import com.tencent.cos.xml.transfer.TransferStateListener
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import java.io.File
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

object FileUploadBiz {

    /**
     * Jackson binding target for the decoded credential JSON; unknown fields are ignored, so extra
     * server fields don't fail parsing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class TencentConfig {
        var credentials: Credentials? = null
        var requestId: String? = null
        var startTime: Long = 0
        var expiredTime: Long = 0
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Credentials {
        var tmpSecretId: String? = null
        var tmpSecretKey: String? = null
        var sessionToken: String? = null
    }


    private val REGION = "ap-shanghai"
    private val BUCKET = "YOUR_BUCKET-YOUR_APPID"


    /**
     * Returns null when the post or parsing throws; a missing "returnData" or "data" node surfaces
     * as an exception here too, so it also yields null.
     */
    private fun getTencentConfig(): TencentConfig? {
        val url = Global.serverV1 + "tencentConfig1"
        val params: MutableMap<String, Any?> = HashMap()
        params["studentId"] = InfoBiz.getUserBizCode()
        val json = HttpDataHelp.postBaseContent(url, params)
        var config: TencentConfig? = null
        try {
            val mapper = ObjectMapper()

            // "returnData.data" holds the credentials as a JSON string
            val node = mapper.readTree(json)
            val contentNode = node["returnData"]["data"]
            // asText yields the embedded JSON as plain text, so it has to be parsed a second time
            // before binding to TencentConfig.
            val tcNode = mapper.readTree(contentNode.asText())
            config = mapper.treeToValue(tcNode, TencentConfig::class.java)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return config
    }

    class MyCredentialProvider(private val tencentConfig: TencentConfig) : BasicLifecycleCredentialProvider() {

        /**
         * Builds the credentials from the fixed config every time it is asked; it makes no new
         * server request.
         */
        override fun fetchNewCredentials(): QCloudLifecycleCredentials {
            val secretId = tencentConfig.credentials?.tmpSecretId
            val secretKey = tencentConfig.credentials?.tmpSecretKey
            val token = tencentConfig.credentials?.sessionToken
            val expiredTime = tencentConfig.expiredTime
            val startTime = tencentConfig.startTime
            return SessionQCloudCredentials(secretId, secretKey, token, startTime, expiredTime)
        }
    }

    /**
     * Returns null for a missing or non-regular file, absent credentials, a failed upload or any
     * exception.
     */
    fun    upload(file: File,progress: ((value: Int) -> Unit)?=null): UploadResult? {


        if (!file.exists() || !file.isFile) {
            return null
        }

        Log(this,"开始上传：${file.absolutePath}  ${file.length()/1024f}KB")

        try {

            // Captured once so every progress callback divides by the same total.
            val maxLength = file.length()

            val tencentConfig = getTencentConfig()
            // A null config throws here; the catch below turns that into a null result.
            val provider = MyCredentialProvider(tencentConfig!!)
            val configuration = CosXmlServiceConfig.Builder()
                    .setRegion(REGION)
                    .isHttps(true) // 使用 https 请求
                    .builder()
            val cosXmlService = CosXmlSimpleService(MyApp.appContext, configuration, provider)
            TransferConfig.Builder().build()
            val builder = TransferConfig.Builder()
            builder.setDividsionForCopy(5 * 1024 * 1024.toLong())
            builder.setSliceSizeForCopy(5 * 1024 * 1024.toLong())
            // Uploads use a 2 MiB multipart threshold with 1 MiB parts, so a 5 MiB file goes up in
            // five parts.
            builder.setDivisionForUpload(2 * 1024 * 1024.toLong())
            builder.setSliceSizeForUpload(1 * 1024 * 1024.toLong())

            val transferConfig = builder.build()
            val transferManager = TransferManager(cosXmlService, transferConfig)
            // Key is images/<uuid>.<extension>; a file with no extension gives a key ending in
            // ".".
            val path = "images/" + UUID.randomUUID() + "." + file.extension

            // Fallback URL built from bucket, region and key, kept unless onSuccess supplies a
            // non-null accessUrl.
            var filePath = "https://$BUCKET.cos.$REGION.myqcloud.com/$path"

            val cosxmlUploadTask: COSXMLUploadTask = transferManager.upload(BUCKET, path, file.absolutePath, null)

            cosxmlUploadTask.setCosXmlProgressListener { complete, target ->
                Log(this,"complete = $complete    -- target = $target")
                // Example: 524288 of 2097152 bytes gives 25; the guard keeps an empty file from
                // dividing by zero, and then no progress is sent.
                if (maxLength > 0) {
                    progress?.invoke(((complete * 100f) / maxLength).toInt())
                }
            }

            // Set on the SDK's callback thread and read by the wait below.
            val hasFinish = AtomicReference<Boolean?>(null)

            // hasFinish stays null while pending, becomes true on success and false on failure.
            cosxmlUploadTask.setCosXmlResultListener(object : CosXmlResultListener {
                override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                    Log(this, toJson(result as COSXMLUploadTask.COSXMLUploadTaskResult))
                    filePath = result.accessUrl ?: filePath // the URL the storage serves the file from
                    hasFinish.set(true)
                }

                override fun onFail(request: CosXmlRequest, exception: CosXmlClientException, serviceException: CosXmlServiceException) {
                    // Failure details are dropped; only the false flag reaches the caller.
                    hasFinish.set(false)
                }
            })

            cosxmlUploadTask.setTransferStateListener(object : TransferStateListener {

                override fun onStateChanged(state: TransferState) {
                    Log(FileUploadBiz,"setTransferStateListener  ${state.name} -- ${state.ordinal}")
                }
            })

            // Started only after all listeners are attached, so no callback fires before they
            // exist.
            cosxmlUploadTask.resume()

            // block until the result listener reports success or failure
            while (hasFinish.get() == null){
                Thread.sleep(50)
            }

            // The size is the file's length read again now, not maxLength.
            if (hasFinish.get() == true) {
                val fileInfo = UploadResult()
                fileInfo.filePath = filePath
                fileInfo.fileSize = file.length()
                return fileInfo
            }

        }catch (e: Exception){
            e.printStackTrace()
        }
        return null
    }

}
