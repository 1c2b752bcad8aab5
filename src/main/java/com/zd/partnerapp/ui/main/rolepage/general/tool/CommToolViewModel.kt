/*
 * Loads the tool menu for the logged-in user and opens a tool's link as a web page. The fragment
 * passes success and error callbacks to requestTools and calls openUrl when an item is tapped.
 */
package com.zd.partnerapp.ui.main.rolepage.general.tool

import android.content.Context
import androidx.core.os.bundleOf
import com.zd.partnerapp.moudle.net.api.bean.ToolMenu
import com.zd.partnerapp.ui.main.base.UserViewModel
import unnamed.ApiClient
import unnamed.ApiException
import unnamed.AppNavigator

// 工具菜单的请求与跳转
class CommToolViewModel : UserViewModel() {

    fun requestTools(
        onMenuLoaded: (ToolMenu) -> Unit,
        onMenuError: (ApiException) -> Unit
    ) {
        launchOnlyresult({
            // With no user, an empty id and role 1 are sent.
            val uid = user?.employeeID ?: ""
            val role = user?.role ?: 1
            ApiClient.getInstance().getTools(uid, role)
        }, onMenuLoaded, onMenuError, { }, false)
    }

    // 打开一个URL
    fun openUrl(context: Context, url: String?) {
        AppNavigator.openWebPage(context, bundleOf("url" to url))
    }

}
