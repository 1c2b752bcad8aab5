/*
 * Each getInstance call looks up the SharedPreferences again on the application from
 * Utils.getApp(). Without a name it opens packageName_preferences, the file Android's default
 * preferences use. Writes go through apply(), so they show in memory at once and reach disk in the
 * background.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils

/**
 * 按名称取的 SharedPreferences 存储，不给名称时为默认存储
 */
class PrefsStore private constructor(private val sp: SharedPreferences) {

    /**
     * Missing keys read as an empty string, never null.
     */
    fun getString(key: String): String = sp.getString(key, "") ?: ""

    fun getBoolean(key: String, defValue: Boolean = false): Boolean = sp.getBoolean(key, defValue)

    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun remove(key: String) = sp.edit().remove(key).apply()

    fun clear() = sp.edit().clear().apply()

    companion object {
        @JvmStatic
        fun getInstance(name: String? = null): PrefsStore {
            val app = Utils.getApp()
            return PrefsStore(app.getSharedPreferences(name ?: app.packageName + "_preferences", Context.MODE_PRIVATE))
        }
    }
}
