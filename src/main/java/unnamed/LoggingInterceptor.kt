/*
 * An OkHttp interceptor that adds configured headers to every request and, when enabled, hands the
 * request and response to NetworkLogger.dispatcher. Builder holds all settings, and build passes
 * the builder itself in. As a result, logRequest, logResponse and the headers are read from it on
 * every call, while enabled is copied once at construction. intercept first merges headers, then
 * proceeds straight away if disabled; otherwise it logs the request, times chain.proceed and logs
 * the response, including the body only for text-like content types.
 */
package unnamed

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

class LoggingInterceptor private constructor(
    private val config: Builder
) : Interceptor {

    private val enabled: Boolean = config.enabled
    private val charset = Charset.forName("UTF-8")

    /**
     * Matching is by case-sensitive substring: "application/json; charset=utf-8" is printable,
     * "image/png" is not, and a null type gives false.
     */
    fun isPrintableType(contentType: String?): Boolean =
        contentType?.let {
            it.contains("json") || it.contains("xml") || it.contains("plain") || it.contains("html")
        } ?: false

    enum class Level {
        ERROR,
        WARN,
        INFO,
        DEBUG
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        var request = chain.request()

        // merge the configured headers with the request's own headers
        if (config.buildHeaders().size() > 0) {
            // The builder starts from the configured headers. Each original header name is then
            // added with the value get returns for it.
            val requestHeaderIterator = request.headers().names().iterator()

            val builder = request.newBuilder()
            // headers() replaces the request's headers entirely, which is why the originals must
            // be re-added afterwards.
            builder.headers(config.buildHeaders())

            while (requestHeaderIterator.hasNext()) {
                val key = requestHeaderIterator.next()
                // addHeader appends, so a name set both in the configuration and on the request
                // ends up with two values, the configured one first.
                builder.addHeader(key, request.headers().get(key)!!)
            }

            request = builder.build()
        }

        // Header merging above happens even when logging is disabled.
        if (!enabled) {
            return chain.proceed(request)
        }

        // Null when the request has no body or the body has no content type.
        val contentType = request.body()?.contentType()?.toString()

        if (config.logRequest) {
            // GET requests always go to logRequestBody whatever their content type, while other
            // methods log the body only for printable types.
            when(request.method()){
                "GET" -> {
                    NetworkLogger.dispatcher.logRequestBody(
                        config,
                        request
                    )

                }
                else -> {
                    if(isPrintableType(contentType))
                        NetworkLogger.dispatcher.logRequestBody(
                            config,
                            request
                        )
                    else
                        NetworkLogger.dispatcher.logRequest(
                            config,
                            request
                        )
                }
            }
        }

        val startNs = System.nanoTime()
        val response = chain.proceed(request)
        if (config.logResponse) {
            val url = request.url().toString()
            // The time runs from just before proceed until the response arrives and is taken
            // before any body is read for logging.
            val timeTaken = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
            val headersString = response.headers().toString()
            val responseCode = response.code()
            val isSuccessful = response.isSuccessful

            val responseBody = response.body()!!
            val responseContentType = responseBody.contentType()

            if (isPrintableType(responseContentType?.toString())) {

                // read the whole body into the buffer and log a copy, leaving the body readable
                val source = responseBody.source()
                // Requesting Long.MAX_VALUE bytes holds the whole body in memory before the clone
                // is read.
                source.request(Long.MAX_VALUE)
                val buffer = source.buffer()
                // Decoded as UTF-8 regardless of any charset named in the content type.
                val bodyString = buffer.clone().readString(charset)
                NetworkLogger.dispatcher.logResponseBody(
                    config,
                    timeTaken,
                    isSuccessful,
                    responseCode,
                    headersString,
                    NetworkLogger.dispatcher.formatBody(bodyString),
                    url
                )
            } else {
                // For non-text bodies only the status, headers, timing and URL are logged.
                NetworkLogger.dispatcher.logResponse(
                    config,
                    timeTaken,
                    isSuccessful,
                    responseCode,
                    headersString,
                    url
                )
            }
        }
        return response
    }

    class Builder() {
        /**
         * Used by resolveTag whenever the matching request or response tag is blank.
         */
        var defaultTag = "SAF_Logging_Interceptor"

        internal var logHeaders: Boolean = false
        internal var logRequest: Boolean = false
        internal var logResponse: Boolean = false
        internal var level: Level = Level.INFO
        /**
         * Logging is off until setEnabled(true), and request and response logs each need their own
         * enable call.
         */
        internal var enabled: Boolean = false
        private val headersBuilder = Headers.Builder()

        /**
         * These are lateinit, so resolveTag throws UninitializedPropertyAccessException if the
         * matching setter was never called.
         */
        private lateinit var requestTag: String
        private lateinit var responseTag: String

        /**
         * A tag that is empty or whitespace only falls back to defaultTag.
         */
        fun resolveTag(isRequest: Boolean): String {
            return if (isRequest) {
                if (requestTag.isBlank())
                    defaultTag
                else
                    requestTag
            } else {
                if (responseTag.isBlank())
                    defaultTag
                else
                    responseTag
            }
        }

        fun setRequestTag(tag: String): Builder {
            this.requestTag = tag
            return this
        }

        fun setResponseTag(tag: String): Builder {
            this.responseTag = tag
            return this
        }

        fun setEnabled(enabled: Boolean): Builder {
            this.enabled = enabled
            return this
        }

        fun enableRequestLogs(): Builder {
            this.logRequest = true
            return this
        }

        fun enableResponseLogs(): Builder {
            this.logResponse = true
            return this
        }

        /**
         * Builds a fresh Headers on each call; intercept calls it twice per request.
         */
        internal fun buildHeaders(): Headers = headersBuilder.build()

        fun build(): LoggingInterceptor {
            return LoggingInterceptor(
                this
            )
        }
    }

}
