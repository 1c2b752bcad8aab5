/*
 * Builds the sign-out request flow for the current user. The request flow is wrapped in ProxyFlow,
 * moved to Dispatchers.IO by flowOn, and the result is passed through safeFlow.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.signout

import com.google.gson.JsonObject
import com.zd.partnerapp.ui.main.base.UserViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import unnamed.ApiClient
import unnamed.ApiRequest

class SignoutViewModel : UserViewModel() {
    /**
     * flowOn moves only the request onto Dispatchers.IO; collection stays on the caller's context.
     */
    fun signOutFlow(): Flow<Any?> = safeFlow(ProxyFlow(flow {
        val param = JsonObject().apply {
            // With no user set, employeeNo is sent as JSON null.
            addProperty("employeeNo", user?.employeeID)
        }
        val request = ApiRequest(param)
        ApiClient.getInstance().signOut(request)
    }).flowOn(Dispatchers.IO))
}
