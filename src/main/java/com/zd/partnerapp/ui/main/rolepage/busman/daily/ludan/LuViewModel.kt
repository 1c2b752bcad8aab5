package com.zd.partnerapp.ui.main.rolepage.busman.daily.ludan

import com.zd.partnerapp.moudle.net.api.bean.DriverRecord
import com.zd.partnerapp.ui.main.base.UserViewModel
import unnamed.ApiClient
import unnamed.ApiException
import unnamed.CancelSignal
import unnamed.CoroutineJob

class LuViewModel : UserViewModel() {
    fun fetchRecords(
        date: String,
        onSuccess: (DriverRecord?) -> Unit,
        onError: ((ApiException) -> Unit)
    ): CoroutineJob {
        // Cancels the previous request so quick date changes cannot let an older day's result
        // overwrite a newer one; the fragment ignores this cancel error.
        job?.cancel(CancelSignal())
        return launchRequest({
            // With no user or employee ID, an empty ID is sent instead of skipping the call.
            ApiClient.instance.fetchDriverRecord(user?.employeeID ?: "", date)
        }, onSuccess, onError, EmptyAction, false)
    }


    private object EmptyAction : () -> Unit {
        override fun invoke() {
        }
    }

}
