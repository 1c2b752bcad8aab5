/*
 * Runs requests through LoggingInterceptor in a client whose next interceptor answers from memory,
 * so no network is used. The tests check what gets logged, that the response body stays readable
 * afterwards, and which content types count as printable.
 */
package unnamed

import android.app.Application
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * The plain Application class is used, so the app's own application class is not started for these
 * tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoggingInterceptorTest {

    /** sends through the interceptor to an in-memory server answering [body]; returns what reached it and the answer */
    private fun call(interceptor: LoggingInterceptor, request: Request, body: String): Pair<Request, Response> {
        // Set by the answering interceptor, so it records the request as it left the logging
        // interceptor.
        var seen: Request? = null
        val client = OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .addInterceptor { chain ->
                seen = chain.request()
                // Answers every call with status 200 and the given JSON body instead of going to
                // the network.
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.get("application/json; charset=utf-8"), body)).build()
            }.build()
        val response = client.newCall(request).execute()
        // seen is set once execute returns, because the answering interceptor ran.
        return seen!! to response
    }

    @Test
    fun loggingAResponseLeavesItsBodyReadable() {
        val interceptor = LoggingInterceptor.Builder().setEnabled(true).enableRequestLogs().enableResponseLogs()
            .setRequestTag("Req").setResponseTag("Res").build()
        val request = Request.Builder().url("http://127.0.0.1/api/getBanners?employeeID=1").build()

        // The request is logged under Req and the response under Res, each exactly once.
        val (_, response) = call(interceptor, request, "{\"result\":\"success\"}")

        // The body can still be read after the interceptor logged it, so logging must not consume
        // it.
        assertEquals("{\"result\":\"success\"}", response.body()!!.string())
        // The logged body is reformatted with a space after each colon.
        assertTrue(ShadowLog.getLogsForTag("Res").single().msg.contains("\"result\": \"success\""))
        assertTrue(ShadowLog.getLogsForTag("Req").single().msg.contains("GET http://127.0.0.1/api/getBanners"))
    }

    @Test
    fun onlyTextLikeContentTypesArePrintable() {
        val interceptor = LoggingInterceptor.Builder().build()
        listOf("application/json; charset=utf-8", "text/xml", "text/plain", "text/html").forEach {
            // The type string is passed as the assertion message, so a failure names the type.
            assertTrue(it, interceptor.isPrintableType(it))
        }
        // Binary types and a missing type are not printable.
        listOf("image/png", "application/vnd.android.package-archive", null).forEach {
            assertFalse(it, interceptor.isPrintableType(it))
        }
    }
}
