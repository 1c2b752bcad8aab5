/*
 * Asks the API for a code for a phone number. The result goes to callback and an ApiException goes
 * to onError.
 */
package com.zd.partnerapp.ui.account.register

import com.google.gson.JsonObject
import com.zd.corelibrary.base.BaseViewModel
import unnamed.ApiClient
import unnamed.ApiException
import unnamed.ApiRequest

class RegisterViewModel : BaseViewModel() {

    fun requestPhoneCode(
        phone: String,
        callback: (data: Any?) -> Unit,
        onError: (error: ApiException) -> Unit
    ) {
        // The trailing false turns the loading dialog off, and the empty block does nothing.
        launchOnlyresult({
            val data = JsonObject().apply {
                // The phone goes under "phoneNo", the same key the registration body uses.
                addProperty("phoneNo", phone)
            }
            val req = ApiRequest(data)
            ApiClient.getInstance().getCodeByPhone(req)
        },
            {
                callback(it)
            },
            {
                onError(it)
            }, {

            }, false)
    }
}
