/*
 * Downloads a URL to a local path with OkHttp and reports progress, success or failure to an
 * optional listener. download returns at once because the request is enqueued. The callbacks then
 * run on an OkHttp background thread, not the main thread. The body is copied in 32 KB chunks with
 * a percentage reported after each chunk, and both streams are closed whatever the outcome.
 */
package com.elritia.jnds.utils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object DownloadBiz {

    fun download(from: String, saveTo: String, listener: OnDownloadListener? = null) {
        val request = Request.Builder().url(from).build()
        val call = OkHttpClient().newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener?.onDownloadFailed()
            }

            override fun onResponse(call: Call, response: Response) {
                var inputStream: InputStream? = null
                val buf = ByteArray(1024 * 32)
                var len = 0
                var fos: FileOutputStream? = null
                try {
                    // An HTTP error status or a missing body throws here and is reported through
                    // onDownloadFailed, before anything is written.
                    if (!response.isSuccessful) throw IOException("HTTP " + response.code())
                    inputStream = response.body()!!.byteStream()
                    val total = response.body()!!.contentLength()

                    val file = File(saveTo)

                    // Opening the stream creates or truncates the target file.
                    fos = FileOutputStream(file)
                    var sum: Long = 0
                    while (inputStream.read(buf).also { len = it } != -1) {
                        fos.write(buf, 0, len)
                        sum += len.toLong()
                        // Reported as 0 when the length is zero or unknown (-1)
                        var progress = 0
                        if (total > 0L) {
                            // Example: 40,960 of 163,840 bytes read gives 0.25 × 100 = 25. The
                            // result is truncated, so 100 is reached only when the last chunk
                            // arrives.
                            progress = (sum * 1.0f / total * 100).toInt()
                        }
                        listener?.onDownloading(progress)
                    }
                    fos.flush()
                    // Reported only after end of stream is reached and the data is flushed.
                    listener?.onDownloadSuccess()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any exception, including one thrown by a listener callback, lands here, so
                    // onDownloadFailed can follow earlier onDownloading calls.
                    listener?.onDownloadFailed()
                } finally {
                    // Each close is guarded separately, so a failing input close still lets the
                    // file stream close.
                    try {
                        inputStream?.close()
                    } catch (e: IOException) {
                    }

                    try {
                        fos?.close()
                    } catch (e: IOException) {
                    }
                }
            }
        })
    }

    interface OnDownloadListener {
        /**
         * 下载成功
         */
        fun onDownloadSuccess()

        /**
         * @param progress
         * 下载进度
         */
        fun onDownloading(progress: Int)

        /**
         * 下载失败
         */
        fun onDownloadFailed()
    }
}
