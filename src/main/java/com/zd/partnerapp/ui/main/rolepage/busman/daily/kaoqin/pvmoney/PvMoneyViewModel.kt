/*
 * Sends the entered amount for the current user's employee number through launchOnlyresult and
 * passes its callbacks on.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.pvmoney

import com.google.gson.JsonObject
import com.zd.partnerapp.ui.main.base.UserViewModel
import unnamed.ApiClient
import unnamed.ApiException
import unnamed.ApiRequest

class PvMoneyViewModel : UserViewModel() {
    fun submitMoney(
        money: String, onSuccess: (String?) -> Unit, onError: (ApiException) -> Unit,
    ) {
        launchOnlyresult({
            val param = JsonObject().apply {
                // With no user set, employeeNo is added as JSON null; money goes as the raw
                // string.
                addProperty("employeeNo", user?.employeeID)
                addProperty("privateMoney", money)
            }
            val request = ApiRequest(param)
            ApiClient.getInstance().submit(request)
        }, onSuccess, onError, {}, true)
    }
}
