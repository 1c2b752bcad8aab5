/*
 * Base fragment that reads the current user from UserManager once, when the instance is
 * constructed.
 */
package com.zd.partnerapp.ui.main.base

import com.zd.corelibrary.base.BaseFragment
import com.zd.corelibrary.base.BaseViewModel
import com.zd.partnerapp.moudle.net.api.bean.User
import unnamed.UserManager

abstract class UserFragment<VM : BaseViewModel> : BaseFragment<VM>() {
    val user: User? = UserManager.getUser()

}
