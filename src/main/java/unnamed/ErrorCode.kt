/*
 * Local codes and messages that ExceptionHandle puts into ApiException; 800, the server's own
 * failure, isn't among them.
 */
package unnamed

/**
 * 本地错误码，key 为 [ApiException.code] 的取值。
 */
enum class ErrorCode(val key: Int, val msg: String) {
    UNKNOWN(1000, "未知错误"),
    PARSE_ERROR(1001, "解析错误"),
    NETWORK_ERROR(1002, "网络连接错误"),
    HTTP_ERROR(1003, "网络请求错误"),
    TIMEOUT_ERROR(1006, "网络连接超时"),

    /** 请求被取消（刷新时取消上一次请求），页面忽略此错误码。 */
    CANC4REFRESG(1007, "请求已取消")
}
