package unnamed

import com.google.gson.JsonSyntaxException
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import java.net.SocketTimeoutException
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class ExceptionHandleTest {

    @Test
    fun eachKindOfFailureGetsItsCode() {
        val http = HttpException(Response.error<Any>(500, ResponseBody.create(null, "")))
        assertEquals(ErrorCode.HTTP_ERROR.key, ExceptionHandle.handle(http).code)
        assertEquals(ErrorCode.PARSE_ERROR.key, ExceptionHandle.handle(JsonSyntaxException("bad")).code)
        assertEquals(ErrorCode.TIMEOUT_ERROR.key, ExceptionHandle.handle(SocketTimeoutException()).code)
        assertEquals(ErrorCode.NETWORK_ERROR.key, ExceptionHandle.handle(UnknownHostException()).code)
        val other = ExceptionHandle.handle(IllegalStateException("boom"))
        assertEquals(ErrorCode.UNKNOWN.key, other.code)
        assertEquals("boom", other.message)
    }
}
