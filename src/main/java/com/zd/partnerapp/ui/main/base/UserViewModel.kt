/*
 * Base view model that holds the user read at construction and wraps flows with a loading dialog.
 */
package com.zd.partnerapp.ui.main.base

import com.zd.corelibrary.base.BaseViewModel
import com.zd.partnerapp.moudle.net.api.bean.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import unnamed.UserManager

open class UserViewModel : BaseViewModel() {
    /**
     * The reference is fixed when the view model is created.
     */
    val user: User? = UserManager.getUser()

    // 流开始时显示加载，完成时关闭加载
    fun <T> safeFlow(
        p: Flow<T>
    ): Flow<T> = p
        .onStart { defUI.showDialog.call() }
        .onCompletion { defUI.dismissDialog.call() }
}
