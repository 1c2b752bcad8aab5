/*
 * Fills the daily tab: after padding the toolbar area for the status bar, it picks a child page
 * from the logged-in user's role and places it in flRoot. Only role values 1, 2 and 3 get a page
 * (BusDailyFragment); any other role, or no user, leaves the container empty.
 */
package com.zd.partnerapp.ui.main.daily

import android.os.Bundle
import com.zd.corelibrary.base.BaseFragment
import com.zd.corelibrary.base.NoViewModel
import com.zd.partnerapp.R
import com.zd.partnerapp.ui.main.base.UserFragment
import com.zd.partnerapp.ui.main.rolepage.busman.daily.BusDailyFragment
import kotlinx.android.synthetic.main.fragment_daily.*

class DailyFragment : UserFragment<NoViewModel>() {
    override fun getLayoutId(): Int = R.layout.fragment_daily

    override fun initData(savedInstanceState: Bundle?) {
        adjustStatusBarPadding(flToolbar)
        loadChildFragment()
    }
    private var childFragment: BaseFragment<*>? = null

    private fun loadChildFragment() {
        childFragment =  createRoleFragment()
        childFragment?.let {
            childFragmentManager.beginTransaction().replace(R.id.flRoot, it).commit()
        }
    }
    private fun createRoleFragment(): BaseFragment<*>? {
        return when(user?.role){
            1, 2, 3 -> BusDailyFragment()
            else -> null
        }
    }

}
