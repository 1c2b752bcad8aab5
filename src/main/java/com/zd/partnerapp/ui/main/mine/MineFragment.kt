/*
 * Runs the profile screen: initData wires the toolbar, password and phone navigation, version
 * text, update check, help page and logout. lazyLoad asks the view model whether an upgrade exists
 * and marks the update row. Network calls and page opening go through MineViewModel, while the
 * fragment only reacts to callbacks and touches views. Logout passes through a confirmation
 * dialog.
 */
package com.zd.partnerapp.ui.main.mine

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.navigation.Navigation
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.zd.partnerapp.R
import com.zd.partnerapp.ui.MainActivity
import com.zd.partnerapp.ui.main.base.UserFragment
import unnamed.AppInfo
import unnamed.AppNavigator
import unnamed.DialogHelper
import unnamed.NavAnimations
import unnamed.ScreenUtil
import unnamed.UserManager

class MineFragment : UserFragment<MineViewModel>() {

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initData(savedInstanceState: Bundle?) {
        // 设置 Toolbar
        val toolbar: FrameLayout = requireView().findViewById(R.id.flToolbar)
        adjustStatusBarPadding(toolbar)

        // 用户信息
        requireView().findViewById<FrameLayout>(R.id.flChangePwd)?.setOnClickListener {
            // The toolbar is looked up again at click time, so the listener keeps no view from
            // initData; any view inside the nav host can find the controller.
            val toolbar: FrameLayout = requireView().findViewById(R.id.flToolbar)
            Navigation.findNavController(toolbar).navigate(R.id.action_mine_to_changePwd, null, NavAnimations.defaultNavOptions())
        }
        requireView().findViewById<FrameLayout>(R.id.flChangePhone)?.setOnClickListener {
            val toolbar: FrameLayout = requireView().findViewById(R.id.flToolbar)
            Navigation.findNavController(toolbar).navigate(R.id.action_mine_to_changePhone, null, NavAnimations.defaultNavOptions())
        }

        // 版本号
        val version = AppInfo.versionName()
        // This lookup has no safe call, so a layout without tvVersion throws here.
        requireView().findViewById<TextView>(R.id.tvVersion).text = version

        // 检查更新
        requireView().findViewById<FrameLayout>(R.id.flUpdate)?.setOnClickListener {
            (activity as MainActivity).checkUpgrade(isManual = true)
        }

        // 使用帮助
        requireView().findViewById<FrameLayout>(R.id.flHelp)?.setOnClickListener {
            openHelp()
        }

        // 退出登录
        requireView().findViewById<FrameLayout>(R.id.flExit)?.setOnClickListener {
            showLogoutDialog()
        }
    }

    override fun lazyLoad() {
        // 检查更新红点
        checkUpgrade()
    }

    /**
     * Only an exact "1" in hasNewVersion adds the dot. Any other value, a null result or an error
     * leaves the row as it is, and nothing here clears the dot.
     */
    fun checkUpgrade() {
        viewModel.loadUpgrade(
            onSuccess = { upgrade ->
                if (upgrade?.hasNewVersion == "1") {
                    // 视图可能已销毁，此时不做处理
                    val tvUpdate = view?.findViewById<TextView>(R.id.tvUpdate)
                    // Keeps ic_mine_update on the left and the red dot on the right, with 0 for
                    // top and bottom.
                    tvUpdate?.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_mine_update, 0, R.drawable.shape_red_dot, 0)
                }
            },
            onError = {}
        )
    }

    private fun openHelp() {
        viewModel.openWebPage(requireActivity(), "http://weapp.example/partnerapp/helper/help.html")
    }

    private fun showLogoutDialog() {
        val dialog = DialogHelper.createDialog(requireContext())
        // The toolbar is passed only as a parent for layout params. attachToRoot false keeps the
        // view out of it so it can become the dialog content.
        val dialogView = layoutInflater.inflate(R.layout.dialog_logout, requireView().findViewById(R.id.flToolbar), false)
        dialog.setCancelable(true)
        val btnConfirm = dialogView.findViewById<TextView>(R.id.btnConfirm)
        val btnCancel = dialogView.findViewById<TextView>(R.id.btnCancel)
        btnConfirm.setOnClickListener {
            dialog.dismiss()
            doLogout()
        }
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        // 对话框宽度为屏幕宽度的 70%
        val params = ViewGroup.LayoutParams((ScreenUtil.getScreenWidth() * 0.7f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // On a 1080 px wide screen the content is 756 px wide (1080 × 0.7, truncated by toInt),
        // and its height wraps the content.
        dialog.setContentView(dialogView, params)
        dialog.show()
    }

    /**
     * Ends the analytics session first, then the local user, then finishes the activity and opens
     * login. requireContext still works because finish does not detach the fragment during this
     * call.
     */
    private fun doLogout() {
        SensorsDataAPI.sharedInstance().logout()
        UserManager.logout()
        activity?.finish()
        AppNavigator.navigateLogin(requireContext())
    }
}
