/*
 * The token lives under one key of the default PrefsStore, and each access opens the store anew.
 */
package unnamed

/**
 * 令牌存储：TokenProvider.getToken() 与 TokenHelper.token 读写同一个值
 */
object TokenProvider {
    private const val KEY_TOKEN = "token"

    /**
     * Missing and empty values both read back as null.
     */
    fun getToken(): String? = PrefsStore.getInstance().getString(KEY_TOKEN).ifEmpty { null }

    fun setToken(token: String?) = PrefsStore.getInstance().putString(KEY_TOKEN, token)
}

class TokenHelper {
    var token: String?
        get() = TokenProvider.getToken()
        set(value) = TokenProvider.setToken(value)
}
