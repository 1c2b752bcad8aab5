/*
 * Sends a phone number to the SMS-code endpoint through BaseViewModel's launchOnlyresult and
 * passes the outcome to the caller's callbacks. The body is a JSON object with a single phoneNo
 * property, wrapped in ApiRequest.
 */
package com.zd.partnerapp.ui.account.forget

import com.google.gson.JsonObject
import com.zd.corelibrary.base.BaseViewModel
import unnamed.ApiClient
import unnamed.ApiException
import unnamed.ApiRequest

class ForgetViewModel : BaseViewModel() {

    fun requestSmsCode(
        phone: String, onSuccess: (Any) -> Unit, onError: (ApiException) -> Unit
    ) {
        // Loading is suppressed since the countdown already shows progress; onSuccess receives
        // whatever getCodeByPhone returns.
        launchOnlyresult(
            block = {
                val requestParams = JsonObject().apply {
                    // The number is not checked here; the fragment enables its button only for a
                    // matching number.
                    addProperty("phoneNo", phone)
                }
                val request = ApiRequest(requestParams)
                ApiClient.getInstance().getCodeByPhone(request)
            },
            onSuccess = onSuccess,
            onError = onError,
            onFinally = {},
            showLoading = false
        )
    }
}
