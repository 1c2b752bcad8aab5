/*
 * Backs the profile screen. loadUpgrade sends the user's employee, role, line, motorcade and
 * company fields with the installed version name to the upgrade request. openWebPage wraps a URL
 * in a Bundle under "url" for AppNavigator.
 */
package com.zd.partnerapp.ui.main.mine

import android.content.Context
import androidx.core.os.bundleOf
import com.zd.partnerapp.moudle.net.api.bean.Upgrade
import com.zd.partnerapp.ui.main.base.UserViewModel
import unnamed.ApiClient
import unnamed.ApiException
import unnamed.AppInfo
import unnamed.AppNavigator

class MineViewModel : UserViewModel() {
    fun loadUpgrade(
        onSuccess: (Upgrade?) -> Unit,
        onError: (ApiException) -> Unit
    ) {
        // The version is read before launchOnlyresult, on the caller's thread, and the request
        // block captures it.
        val appVersion = AppInfo.versionName()
        launchOnlyresult({
            // user is read once per field, and null fields are passed to the request as
            // they are.
            ApiClient.getInstance().upgrade(user?.employeeID, user?.role, appVersion, user?.lineid, user?.motorcadeId, user?.companyId)
        }, onSuccess, onError, {}, false)
    }

    fun openWebPage(context: Context, url: String) {
        val bundle = bundleOf("url" to url)
        AppNavigator.openWebPage(context, bundle)
    }
}
