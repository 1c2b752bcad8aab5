/*
 * Fetches a day's data for the current user by date. Any earlier request is cancelled first, so
 * only the latest load keeps running.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.wenban

import com.zd.partnerapp.moudle.net.api.bean.WenBan
import com.zd.partnerapp.ui.main.base.UserViewModel
import unnamed.ApiClient
import unnamed.ApiException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job

class BanViewModel : UserViewModel() {

    fun loadWenBan(
        date: String,
        onSuccess: (wb: WenBan) -> Unit,
        onError: (exp: ApiException) -> Unit
    ): Job {
        // Cancels the previous job first, so rapid date changes leave only the newest request
        // running.
        getJob()?.cancel(CancellationException())
        return launchOnlyresult({
            ApiClient.getInstance()
                .fetchWenBan(user?.employeeID ?: "", date)
        }, onSuccess, onError, EmptyAction, false)

    }
}
