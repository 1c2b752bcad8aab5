package unnamed

/**
 * 请求失败：code 为错误码（800 为服务端返回的失败结果，其余见 [ErrorCode]），message 为提示信息。
 */
class ApiException(val code: Int, message: String?) : Exception(message)
