/*
 * Gives the attendance screen two server calls for the current user: fetching the attendance
 * status and signing out. requestSign runs the status request through launchOnlyresult and hands
 * the result to the caller's callbacks. buildSignFlow returns a cold flow, so the sign-out request
 * runs only when the fragment collects it. Its upstream runs on the IO dispatcher.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin

import com.google.gson.JsonObject
import com.zd.partnerapp.moudle.net.api.bean.KqState
import com.zd.partnerapp.ui.main.base.UserViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOn
import unnamed.ApiClient
import unnamed.ApiException
import unnamed.ApiRequest
import unnamed.ResultCollector

class KaoqinViewModel : UserViewModel() {
    fun requestSign(
        onSuccess: (KqState) -> Unit,
        onError: (ApiException) -> Unit,
    ) {
        // The status request is keyed by the user's employeeID and may receive null if user is
        // null.
        launchOnlyresult(
            { ApiClient.getInstance().getKqState(user?.employeeID) },
            onSuccess,
            onError,
            {},
            false,
        )
    }

    fun buildSignFlow(): Flow<Any> {
        // Cold builder, so the JSON is built and the request sent again on every collection.
        val signFlow = flow<Any> {
            val json = JsonObject().apply {
                addProperty("employeeNo", user?.employeeID)
            }
            ApiClient.getInstance().signOut(ApiRequest(json))
        }
        // 用包装后的收集器收集上游数据
        return safeFlow(object : Flow<Any> {
            // Every value from signFlow reaches the caller's collector through ResultCollector
            // rather than being emitted directly.
            override suspend fun collect(collector: FlowCollector<Any>) {
                // The wrapper flow itself is passed to ResultCollector along with the downstream
                // collector.
                signFlow.collect(ResultCollector(collector, this))
            }
        }.flowOn(Dispatchers.IO))
    }
}
