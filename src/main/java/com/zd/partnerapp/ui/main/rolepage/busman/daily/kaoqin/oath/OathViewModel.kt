/*
 * Sends the current user's oath confirmation through confirmOath and passes the result to the
 * caller's onSuccess or onError, with showLoading set to true.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.oath

import com.google.gson.JsonObject
import com.zd.partnerapp.ui.main.base.UserViewModel
import unnamed.ApiClient
import unnamed.ApiException
import unnamed.ApiRequest

class OathViewModel : UserViewModel() {

    /**
     * 提交誓言确认
     */
    fun submit(onSuccess: (Any?) -> Unit, onError: (ApiException) -> Unit) {
        launchOnlyresult(
            block = {
                val json = JsonObject().apply {
                    // The body holds only employeeNo, and a null user gives it a JSON null value.
                    addProperty("employeeNo", user?.employeeID)
                }
                ApiClient.getInstance().confirmOath(ApiRequest(json))
            },
            onSuccess = onSuccess,
            onError = onError,
            onFinally = {},
            showLoading = true,
        )
    }
}
