/*
 * Builds JSON request bodies keyed by "phoneNo" to send a code or to log in by code. Each request
 * runs through launchOnlyresult with the caller's callbacks.
 */
package com.zd.partnerapp.ui.account.loginbycd

import com.google.gson.JsonObject
import com.zd.corelibrary.base.BaseViewModel
import com.zd.partnerapp.moudle.net.api.bean.User
import unnamed.ApiClient
import unnamed.ApiException
import unnamed.ApiRequest

class LogincdViewModel : BaseViewModel() {

    /**
     * Loading is not shown because the countdown already gives feedback; onFinally does nothing.
     */
    fun sendCode(phoneNo: String, onSuccess: (Any?) -> Unit, onError: (ApiException) -> Unit) {
        launchOnlyresult(
            block = {
                val jsonObj = JsonObject()
                jsonObj.addProperty("phoneNo", phoneNo)
                ApiClient.getInstance().getCodeByPhone(ApiRequest(jsonObj))
            },
            onSuccess = onSuccess,
            onError = onError,
            onFinally = {},
            showLoading = false
        )
    }

    /**
     * Adds the code under "idCode". Only onSuccess is passed, so errors, the finally step and
     * loading are left to launchOnlyresult.
     */
    fun loginByCode(phoneNo: String, code: String, onSuccess: (User?) -> Unit) {
        launchOnlyresult<User>(
            block = {
                val jsonObj = JsonObject()
                jsonObj.addProperty("phoneNo", phoneNo)
                jsonObj.addProperty("idCode", code)
                ApiClient.getInstance().loginByCode(ApiRequest(jsonObj))
            },
            onSuccess = onSuccess
        )
    }
}
