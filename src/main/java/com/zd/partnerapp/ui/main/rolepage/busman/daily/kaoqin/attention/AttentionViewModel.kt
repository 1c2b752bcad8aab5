/*
 * Fetches and posts attention data for the current user's employee ID through launchOnlyresult;
 * the two calls differ in their request and in the final boolean flag.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.attention

import com.google.gson.JsonObject
import com.zd.partnerapp.moudle.net.api.bean.Attention
import com.zd.partnerapp.ui.main.base.UserViewModel
import unnamed.ApiClient
import unnamed.ApiException
import unnamed.ApiRequest

class AttentionViewModel : UserViewModel() {
    fun fetchAttention(onSuccess: (Attention) -> Unit, onError: (ApiException) -> Unit) {
        launchOnlyresult(
            { ApiClient.getInstance().getAttention(user?.employeeID) },
            onSuccess,
            onError,
            {},
            false
        )
    }

    fun postAttention(onSuccess: (Any) -> Unit, onError: (ApiException) -> Unit) {
        // The body is a one-field JSON object keyed employeeNo, wrapped in ApiRequest; with no
        // user, the ID passed in is null.
        val certificationRequest = JsonObject().also {
            it.addProperty("employeeNo", user?.employeeID)
        }
        val apiRequest = ApiRequest(certificationRequest)
        launchOnlyresult({ ApiClient.getInstance().postAttention(apiRequest) }, onSuccess, onError, {}, true)
    }

}
