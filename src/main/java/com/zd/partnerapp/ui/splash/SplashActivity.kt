/*
 * Shows the launch screen under a transparent status bar and waits one second. It then opens the
 * main screen or the login screen and finishes itself.
 */
package com.zd.partnerapp.ui.splash

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import com.zd.corelibrary.base.BaseActivity
import com.zd.corelibrary.base.BaseViewModel
import com.zd.partnerapp.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AppNavigator
import unnamed.PrefsStore
import unnamed.StatusBarHelper
import unnamed.UserManager

/**
 * 应用启动页，负责处理状态栏背景与登录态跳转逻辑。
 */
class SplashActivity : BaseActivity<BaseViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarHelper.setTransparent(this)
        StatusBarHelper.adjustPadding(findViewById<ConstraintLayout>(R.id.root))
        StatusBarHelper.setLightStatusBar(this, true)
    }

    override fun initListeners() {
        onInitialized()
        // 延时 1 秒后按登录状态与标记跳转，随后关闭启动页。
        MainScope().launch {
            delay(1000)
            // Main is chosen only when a user is stored and the mTag flag in the trackTag prefs is
            // true. A missing flag reads as false, so a logged-in user is sent to login.
            val tag = PrefsStore.getInstance("trackTag")
                .getBoolean("mTag",false)
            if (UserManager.getUser() != null && tag) {
                AppNavigator.navigateMain(this@SplashActivity)
            } else {
                AppNavigator.navigateLogin(this@SplashActivity)
            }
            finish()
        }
    }

    fun onInitialized() {
    }

    /**
     * Because this is empty and never calls super, the user stays on the splash until the
     * navigation step finishes it.
     */
    override fun onBackPressed() {
        // 屏蔽返回键。
    }
}
