/*
 * Maps any failure from a request to an ApiException, passing existing ones through unchanged.
 */
package unnamed

import com.google.gson.JsonParseException
import org.json.JSONException
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 把请求中抛出的异常转换为 [ApiException]。
 */
object ExceptionHandle {
    /**
     * Order matters: SocketTimeoutException is an IOException, so it is tested first and maps to
     * 1006, while any other IOException gives 1002. A CancellationException, including the one
     * Task.abort reports, gives 1007.
     */
    fun handle(e: Throwable): ApiException = when (e) {
        is ApiException -> e
        is CancellationException -> ApiException(ErrorCode.CANC4REFRESG.key, ErrorCode.CANC4REFRESG.msg)
        is HttpException -> ApiException(ErrorCode.HTTP_ERROR.key, e.message)
        is JsonParseException, is JSONException -> ApiException(ErrorCode.PARSE_ERROR.key, ErrorCode.PARSE_ERROR.msg)
        is SocketTimeoutException -> ApiException(ErrorCode.TIMEOUT_ERROR.key, ErrorCode.TIMEOUT_ERROR.msg)
        is IOException -> ApiException(ErrorCode.NETWORK_ERROR.key, ErrorCode.NETWORK_ERROR.msg)
        else -> ApiException(ErrorCode.UNKNOWN.key, e.message ?: ErrorCode.UNKNOWN.msg)
    }
}
