/*
 * Hosts the common tool screen as a child fragment. On init it pads the toolbar for the status
 * bar. It then builds the child with createCommFragment, keeps it in childFragment, and places it
 * in the container through the child fragment manager.
 */
package com.zd.partnerapp.ui.main.tool

import android.os.Bundle
import android.widget.FrameLayout
import com.zd.corelibrary.base.BaseFragment
import com.zd.corelibrary.base.NoViewModel
import com.zd.partnerapp.R
import com.zd.partnerapp.ui.main.base.UserFragment
import com.zd.partnerapp.ui.main.rolepage.general.tool.CommToolFragment

/**
 * 便捷工具主页：负责搭载通用工具组件。
 */
class ToolFragment : UserFragment<NoViewModel>() {

    var childFragment: BaseFragment<*>? = null

    /**
     * 布局资源 ID。
     */
    override fun getLayoutId(): Int = R.layout.fragment_tool

    /**
     * 初始化视图与组件。
     */
    override fun initData(savedInstanceState: Bundle?) {
        // The !! throws if the view or flToolbar is absent, so this needs the inflated layout.
        adjustStatusBarPadding(view?.findViewById<FrameLayout>(R.id.flToolbar)!!)
        attachCommFragment()
    }
    fun attachCommFragment() {
        val fragment = createCommFragment()
        childFragment = fragment
        if (fragment != null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit()
        }
    }
    fun createCommFragment(): BaseFragment<*>? = CommToolFragment()
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
