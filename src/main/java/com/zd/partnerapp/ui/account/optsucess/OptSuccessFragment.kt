/*
 * Shows the result page after an account operation. It pads the toolbar below the status bar and
 * switches to light status bar styling. The back icon and the back button both pop the navigation
 * stack. The title and tip text are then filled from the "opt" argument.
 */
package com.zd.partnerapp.ui.account.optsucess

import android.os.Bundle
import androidx.navigation.Navigation
import com.zd.corelibrary.base.BaseFragment
import com.zd.partnerapp.R
import unnamed.StatusBarHelper
import unnamed.TextViewUtil

class OptSuccessFragment : BaseFragment<OptSuccessViewModel>() {

    override fun getLayoutId() = R.layout.pt_fragment_opt_success

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        adjustStatusBarPadding(requireView().findViewById<android.widget.FrameLayout?>(R.id.flToolbar)!!)
        StatusBarHelper.setLightStatusBar(activity!!, true)

        // 设置返回按钮
        requireView().findViewById<android.widget.ImageView?>(R.id.ivBack)?.setOnClickListener {
            Navigation.findNavController(requireView().findViewById(R.id.ivBack)).navigateUp()
        }
        requireView().findViewById<android.widget.Button?>(R.id.btBack)?.setOnClickListener {
            Navigation.findNavController(requireView().findViewById(R.id.ivBack)).navigateUp()
        }
        showOptResult()
    }

    private fun showOptResult() {
        // The fragment must be opened with a String under "opt", or this cast throws. The same
        // text is used as the title and is embedded in the tip sentence.
        val action = arguments?.get("opt") as String
      requireView().findViewById<android.widget.TextView?>(R.id.tvTitle)?.apply {
          TextViewUtil.setText(this, action)
      }
        requireView().findViewById<android.widget.TextView?>(R.id.tvTips)?.apply {
            TextViewUtil.setText(this, "您已$action" + "成功,请牢记密码")
        }

    }
}
