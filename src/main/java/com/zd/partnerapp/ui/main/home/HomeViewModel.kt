/*
 * Sends the signed-in user's home-screen requests: loading banners and submitting a scanned QR
 * code. Each method builds its request inside the block passed to launchOnlyresult and passes the
 * caller's success and error callbacks along with it.
 */
package com.zd.partnerapp.ui.main.home

import com.google.gson.JsonObject
import com.zd.partnerapp.moudle.net.api.bean.Banner
import com.zd.partnerapp.ui.main.base.UserViewModel
import unnamed.ApiClient
import unnamed.ApiException
import unnamed.ApiRequest

class HomeViewModel : UserViewModel() {
    fun loadBanners(
        onSuccess: (List<Banner>?) -> Unit,
        onError: (ApiException) -> Unit
    ) {
        launchOnlyresult({
            // A missing user or employee ID is sent as an empty string, not null.
            val employeeID = user?.employeeID ?: ""
            ApiClient.getInstance().getBanners(employeeID)
        }, onSuccess, onError, {}, false)
    }

    fun submitQrCode(
        qrCode: String,
        onSuccess: (Any?) -> Unit,
        onError: (ApiException) -> Unit
    ) {
        launchOnlyresult({
            val json = JsonObject().apply {
                addProperty("QRcode", qrCode)
                addProperty("employeeNo", user?.employeeID ?: "")
            }
            ApiClient.getInstance().submitQrCode(ApiRequest(json))
        }, onSuccess, onError, {}, false)
    }
}
