/*
 * Fetches one driver's daily record for LuFragment through the shared ApiClient, using the
 * employee ID of the current user. Before each request, fetchRecords cancels the job that getJob()
 * returns.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.ludan

import com.zd.partnerapp.moudle.net.api.bean.DriverRecord
import com.zd.partnerapp.ui.main.base.UserViewModel
import unnamed.ApiClient
import unnamed.ApiException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job

class LuViewModel : UserViewModel() {
    fun fetchRecords(
        date: String,
        onSuccess: (DriverRecord?) -> Unit,
        onError: ((ApiException) -> Unit)
    ): Job {
        // The job from getJob() is cancelled before the new one starts, so an older request does
        // not run alongside the new one.
        getJob()?.cancel(CancellationException())
        return launchOnlyresult({
            // With no user or no employeeID, an empty string is sent as the ID.
            ApiClient.getInstance().fetchDriverRecord(user?.employeeID ?: "", date)
        }, onSuccess, onError, EmptyAction, false)
    }


    /**
     * No-op callback for launchOnlyresult's fourth parameter.
     */
    private object EmptyAction : () -> Unit {
        override fun invoke() {
        }
    }

}
