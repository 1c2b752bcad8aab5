package unnamed

import androidx.annotation.Keep
import com.google.gson.JsonObject

/**
 * 请求体：{"requestBody": {...}}，与应答 BaseBean 的 responseBody 对应
 */
@Keep
data class ApiRequest(val requestBody: JsonObject)
