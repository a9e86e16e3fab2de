/*
 * Sends HTTP requests through one lazily built OkHttp client and returns each response body as a
 * string, or null when the URL is blank or the call throws. postBaseContent wraps the caller's
 * data in a JSON envelope next to a header map. getContent and postContent send query-string or
 * form parameters and add deviceType=0 when the caller's map lacks it. Every call blocks the
 * calling thread, so callers must stay off the Android main thread. Each response is closed in a
 * finally block after its body is read.
 */
package com.elritia.jnds.utils

import com.elritia.jnds.base.Log
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.base.toJson
import com.elritia.jnds.biz.InfoBiz
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

object HttpDataHelp {
    private const val CHARSET_NAME = "UTF-8"
    /**
     * Used as seconds for the connect, write and read timeouts of CLIENT.
     */
    private const val TIME_OUT = 20L

    /** 默认缓存：30分钟 */
    private const val CACHE_DEFAULT = 30
    private val JSON = MediaType.parse("Content-Type=application/json;charset=UTF-8")

    /**
     * Built on first use, so MyApp.appContext must be ready by then; it keeps an HTTP cache of up
     * to 100 MiB (104,857,600 bytes) in cacheDir/okcache.
     */
    private val CLIENT: OkHttpClient by lazy {
        val newBuilder =
            OkHttpClient.Builder().connectTimeout(TIME_OUT, TimeUnit.SECONDS).writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS).retryOnConnectionFailure(true)
        val interceptor = HttpLoggingInterceptor { Log(this, it) }
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        // As a network interceptor it runs after the cache layer, so responses served from the
        // cache are not logged.
        newBuilder.addNetworkInterceptor(interceptor)


        val cacheFile = File("${MyApp.appContext.cacheDir.absolutePath}/okcache")
        newBuilder.cache(Cache(cacheFile, 1024 * 1024 * 100)).build()
    }

    /**
     * Set up like CLIENT but with 20-minute timeouts and no logging interceptor, for transfers
     * that take a long time.
     */
    val UPLOAD_CLIENT: OkHttpClient by lazy {
        val newBuilder =
            OkHttpClient.Builder().connectTimeout(20, TimeUnit.MINUTES).writeTimeout(20, TimeUnit.MINUTES)
                .readTimeout(20, TimeUnit.MINUTES).retryOnConnectionFailure(true)

        // A cache directory of its own: two caches must not share one directory and journal.
        val cacheFile = File("${MyApp.appContext.cacheDir.absolutePath}/okcache_upload")
        newBuilder.cache(Cache(cacheFile, 1024 * 1024 * 100)).build()
    }

    /** JSON请求 */
    fun postBaseContent(url: String?, params: Map<String, Any?>? = null): String? {
        // Returns null for a null or blank URL; otherwise the body is returned for any HTTP
        // status, and null only when the call throws or has no body.
        if (url.isNullOrBlank()) {
            return null
        }

        var result: String? = null
        var serverResponse: Response? = null

        // The server gets params under "data" and the header map under "headers", rather than
        // params at the top level.
        val envelope = HashMap<String, Any?>()
        val headerHashMap = HashMap<String, Any>()
        headerHashMap["deviceId"] = Global.deviceId
        headerHashMap["deviceType"] = "03"
        // The timestamp is taken fresh on each call, in epoch milliseconds.
        headerHashMap["timestamp"] = System.currentTimeMillis()
        // The token is sent under both user_token and userToken, and both keys are left out when
        // getToken returns null.
        InfoBiz.getToken()?.let {
            headerHashMap["user_token"] = it
            headerHashMap["userToken"] = it
        }
        envelope["headers"] = headerHashMap
        envelope["data"] = params

        val body: RequestBody = RequestBody.create(
            JSON,
            envelope.toJson()
        )
        val request: Request =
            Request.Builder().addHeader("Content-Type", "application/json;charset=UTF-8").url(url.trim()).post(body)
                .build()
        try {
            // execute() does not throw on HTTP error codes, so a 4xx or 5xx body comes back just
            // like a success.
            serverResponse = CLIENT.newCall(request).execute()
            if (serverResponse != null) {
                serverResponse.body()?.let {
                    result = it.string()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing releases the connection even when reading the body threw.
            if (serverResponse != null) {
                serverResponse.close()
            }
        }
        return result
    }


    /**
     * With fromCache=true a cached copy up to 30 minutes stale is accepted; with false the request
     * is validated with the server.
     */
    fun getContent(url: String, params: HashMap<String, String>? = null, fromCache: Boolean = false): String? {
        return get(url, params, if (fromCache) CACHE_DEFAULT else 0)
    }

    private fun get(url: String?, params: HashMap<String, String>? = null, cacheMinutes: Int = CACHE_DEFAULT): String? {
        if (url.isNullOrEmpty()) {
            return null
        }
        var result: String? = null
        var realUrl = url.trim()
        var serverResponse: Response? = null
        // Changes the caller's map: deviceType is set to "0" only when the key is absent, and a
        // null map adds no parameters.
        if (params?.containsKey("deviceType")?.not() == true) {
            params["deviceType"] = "0"
        }
        realUrl = encodeToUrl(realUrl, params)
        val cacheControlBuilder = CacheControl.Builder()
        // Example: cacheMinutes 30 lets OkHttp serve a cached response up to 30 minutes past its
        // expiry without contacting the server; 0 or less sends no-cache.
        if (cacheMinutes > 0) {
            cacheControlBuilder.maxStale(cacheMinutes, TimeUnit.MINUTES)
        } else {
            cacheControlBuilder.noCache()
        }
        val request: Request = Request.Builder().url(realUrl).cacheControl(cacheControlBuilder.build()).build()
        try {
            serverResponse = CLIENT.newCall(request).execute()
            if (serverResponse != null) {
                result = serverResponse.body()?.string()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (serverResponse != null) {
                serverResponse.close()
            }
        }
        Log(this, "url = $realUrl  \n result = $result")
        return result
    }

    fun postContent(url: String?, params: HashMap<String, String>? = null): String? {
        if (url.isNullOrBlank()) {
            return null
        }

        var result: String? = null
        var serverResponse: Response? = null
        // Same rule as in get: the caller's map gains deviceType=0 when it has no such key.
        if (params?.containsKey("deviceType")?.not() == true) {
            params["deviceType"] = "0"
        }
        val formBody = FormBody.Builder()
        if (params != null && params.size > 0) {
            for ((key, value) in params) {
                // FormBody encodes the form values itself.
                formBody.add(key, "$value")
            }
        }
        val request: Request = Request.Builder().url(url.trim()).post(formBody.build()).build()
        try {
            serverResponse = CLIENT.newCall(request).execute()
            if (serverResponse != null) {
                result = serverResponse.body()?.string()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (serverResponse != null) {
                serverResponse.close()
            }
        }
        Log(this, "url = $url  params=$params \n result = $result")
        return result
    }

    private fun encodeToUrl(url: String, params: HashMap<String, String>?): String {
        if (params != null && params.size > 0) {
            val sb = StringBuilder()
            var i = 0
            val keys: Set<String> = params.keys
            val iterator = keys.iterator()
            while (iterator.hasNext()) {
                val key = iterator.next()
                if (i > 0) {
                    sb.append("&")
                }
                sb.append(String.format("%s=%s", key, getEncode(params[key])))
                i++
            }
            return if (url.contains("?")) {
                String.format("%s&%s", url.trim(), sb.toString())
            } else {
                String.format("%s?%s", url.trim(), sb.toString())
            }
        }
        return url
    }

    /**
     * Encodes the value as UTF-8 form data, so a space becomes + and & becomes %26; if encoding
     * throws, the raw value is used.
     */
    private fun getEncode(name: String?): String? {
        return try {
            URLEncoder.encode(name, CHARSET_NAME)
        } catch (e: Exception) {
            name
        }
    }
}
