/*
 * Saving, reading and logging out each open the store named user afresh. getUser parses with Gson
 * and returns null when nothing is stored, as after logout.
 */
package unnamed

import com.google.gson.Gson
import com.zd.partnerapp.moudle.net.api.bean.User

/**
 * 当前登录用户，以 JSON 存于 user 存储
 */
object UserManager {
    private const val KEY_USER = "user"

    fun saveUser(user: User) {
        PrefsStore.getInstance("user").putString(KEY_USER, Gson().toJson(user))
    }

    fun getUser(): User? {
        val json = PrefsStore.getInstance("user").getString(KEY_USER)
        return if (json.isEmpty()) null else Gson().fromJson(json, User::class.java)
    }

    fun logout() {
        PrefsStore.getInstance("user").remove(KEY_USER)
    }
}
