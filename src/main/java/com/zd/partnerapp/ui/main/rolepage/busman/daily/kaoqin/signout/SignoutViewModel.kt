package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.signout

import com.google.gson.JsonObject
import com.zd.partnerapp.ui.main.base.UserViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import unnamed.ApiClient
import unnamed.ApiRequest
import unnamed.IoDispatcher

class SignoutViewModel : UserViewModel() {
    /**
     * flowOn moves only the request onto IoDispatcher; collection stays on the caller's context.
     */
    fun signOutFlow(): Flow<Any?> = wrapFlow(ProxyFlow(requestFlow {
        val param = JsonObject().apply {
            addProperty("employeeNo", user?.employeeID)
        }
        val request = ApiRequest(param)
        ApiClient.instance.get().signOut(request)
    }).flowOn(IoDispatcher))
}
