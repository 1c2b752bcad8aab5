/*
 * Hosts the account screens' navigation host and turns the back key into a two-press exit once the
 * nav controller has nothing left to pop.
 */
package com.zd.partnerapp.ui.account

import android.os.Bundle
import androidx.navigation.Navigation
import com.zd.corelibrary.base.BaseActivity
import com.zd.corelibrary.base.BaseViewModel
import com.zd.partnerapp.R
import unnamed.ToastUtils

class AccountActivity : BaseActivity<BaseViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_account
    }

    override fun initData(bundle: Bundle?) {

    }

    override fun initListeners() {
    }

    /**
     * Time of the last back press that did not exit; starting at 0 means the first press at the
     * root only shows the toast.
     */
    private var lastBackPressTime: Long = 0

    override fun onBackPressed() {
        if (!Navigation.findNavController(this, R.id.accountHostFragment).navigateUp()) {
            val currentTime = System.currentTimeMillis()
            // Example: presses at 10000 and 11500 ms are 1500 apart, under 2000, so the activity
            // finishes; a press at 12500 instead restarts the window.
            if (currentTime - lastBackPressTime < 2000) {
                finish()
            } else {
                lastBackPressTime = currentTime
                ToastUtils.show("再按一次退出")
            }
        }
    }
}
