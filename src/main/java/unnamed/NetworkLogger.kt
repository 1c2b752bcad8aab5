/*
 * Turns OkHttp request and response details into log text and writes it with Log.println, at the
 * priority matching the builder's level and under the tag the builder resolves for a request or a
 * response. Request bodies pass through formatBody, which pretty-prints whatever Gson can parse.
 * The class holds no fields, and its one instance is the companion's dispatcher.
 */
package unnamed

import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import okhttp3.Request
import okio.Buffer

/**
 * LoggingInterceptor 的打印器：按配置的级别和标签把请求与应答写入 Log
 */
class NetworkLogger private constructor() {

    fun logRequest(config: LoggingInterceptor.Builder, request: Request) {
        print(config, true, "${request.method()} ${request.url()}\n${request.headers()}")
    }

    fun logRequestBody(config: LoggingInterceptor.Builder, request: Request) {
        // The body is written into an okio Buffer and read back as UTF-8 text; a request without a
        // body passes an empty string to formatBody.
        val body = request.body()?.let { Buffer().also { buffer -> it.writeTo(buffer) }.readUtf8() }
        print(config, true, "${request.method()} ${request.url()}\n${request.headers()}${formatBody(body ?: "")}")
    }

    fun logResponse(
        config: LoggingInterceptor.Builder, timeTaken: Long, isSuccessful: Boolean,
        code: Int, headers: String, url: String
    ) {
        print(config, false, "$url\ncode=$code success=$isSuccessful ${timeTaken}ms\n$headers")
    }

    fun logResponseBody(
        config: LoggingInterceptor.Builder, timeTaken: Long, isSuccessful: Boolean,
        code: Int, headers: String, body: String, url: String
    ) {
        print(config, false, "$url\ncode=$code success=$isSuccessful ${timeTaken}ms\n$headers$body")
    }

    /** JSON 缩进排版，不是 JSON 时原样返回 */
    fun formatBody(body: String): String = try {
        GsonBuilder().setPrettyPrinting().create().toJson(JsonParser().parse(body))
    } catch (e: Exception) {
        body
    }

    private fun print(config: LoggingInterceptor.Builder, isRequest: Boolean, msg: String) {
        // The when has no else branch, so it must cover every Level; each level maps to the Log
        // priority of the same name.
        val priority = when (config.level) {
            LoggingInterceptor.Level.ERROR -> Log.ERROR
            LoggingInterceptor.Level.WARN -> Log.WARN
            LoggingInterceptor.Level.INFO -> Log.INFO
            LoggingInterceptor.Level.DEBUG -> Log.DEBUG
        }
        Log.println(priority, config.resolveTag(isRequest), msg)
    }

    companion object {
        val dispatcher = NetworkLogger()
    }
}
