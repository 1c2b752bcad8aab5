/*
 * Turns the screen's two actions into API calls. Each builds a JsonObject body, wraps it in
 * ApiRequest and hands the call, with the caller's callbacks, to launchOnlyresult from the base
 * view model.
 */
package com.zd.partnerapp.ui.main.mine.resetphone

import com.google.gson.JsonObject
import com.zd.partnerapp.ui.main.base.UserViewModel
import unnamed.ApiClient
import unnamed.ApiException
import unnamed.ApiRequest
import unnamed.PasswordEncryptor

class ResetPhoneViewModel : UserViewModel() {
    fun requestSmsCode(
        phone: String,
        onSuccess: (Any) -> Unit,
        onError: (ApiException) -> Unit
    ) {
        // The fragment's error callback is passed through so it can stop the countdown; the empty
        // lambda and false are further arguments of launchOnlyresult.
        launchOnlyresult(
            {
                ApiClient.getInstance().getCodeByPhone(
                    ApiRequest(
                        JsonObject().apply { addProperty("phoneNo", phone) }
                    )
                )
            },
            onSuccess, onError, {}, false
        )
    }

    /**
     * Unlike requestSmsCode, no error callback is passed here.
     */
    fun changePhone(password: String, phoneNo: String, idCode: String, onSuccess: (Any) -> Unit) {
        launchOnlyresult(
            {
                ApiClient.getInstance().updatePhone(
                    ApiRequest(
                        JsonObject().apply {
                            // If user is null, employeeID is added as JSON null.
                            addProperty("employeeID", user?.employeeID)
                            // Only the password is encrypted; the phone and code are sent as
                            // typed.
                            addProperty("password", PasswordEncryptor.encrypt(password))
                            addProperty("phoneNo", phoneNo)
                            addProperty("idCode", idCode)
                        }
                    )
                )
            },
            onSuccess
        )
    }
}
