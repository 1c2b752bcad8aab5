/*
 * Builds the change-password request body as a Gson JsonObject. It hands the ApiClient call and
 * the caller's callback to launchOnlyresult.
 */
package com.zd.partnerapp.ui.main.mine.resetpwd

import com.google.gson.JsonObject
import com.zd.partnerapp.ui.main.base.UserViewModel
import unnamed.ApiClient
import unnamed.ApiRequest
import unnamed.md5

class ResetPwdViewModel : UserViewModel() {


    /**
     * 重置密码
     */
    fun resetPassword(oldPassword: String, newPassword: String, callback: (Any?) -> Unit) {
        launchOnlyresult({
            val map = JsonObject().apply {
                // If no user is loaded, user?.employeeID is null and Gson stores the key as JSON
                // null.
                addProperty("employeeID", user?.employeeID)
                // Each password is sent twice under separate keys: once as its md5() result and
                // once as entered.
                addProperty("oldPassword", oldPassword.md5())
                addProperty("newPassword", newPassword.md5())
                addProperty("oldPd", oldPassword)
                addProperty("newPd", newPassword)
            }
            val request = ApiRequest(map)
            ApiClient.getInstance().resetPassword(request)
        }, callback)

    }


}
