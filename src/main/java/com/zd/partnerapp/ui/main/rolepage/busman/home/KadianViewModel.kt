/*
 * Requests the current user's driver arrangement through ApiClient, keyed by the user's employee
 * ID, and passes either the result or an ApiException to the caller's callbacks.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.home

import com.zd.partnerapp.moudle.net.api.bean.DriverArrange
import com.zd.partnerapp.ui.main.base.UserViewModel
import unnamed.ApiClient
import unnamed.ApiException

class KadianViewModel : UserViewModel() {

    fun loadArrange(onSuccess: (DriverArrange) -> Unit, onError: (ApiException) -> Unit) {
        launchOnlyresult({
            ApiClient.getInstance().getDriverArrange(user?.employeeID ?: "")
        }, onSuccess, onError, {}, false)
    }
}
