/*
 * Runs the change-password screen. The confirm button reads the old password and two copies of the
 * new one, and checks the new one locally before anything is sent. Only when both checks pass does
 * it ask ResetPwdViewModel to submit, passing logoutAndExit as the callback. If a check fails, a
 * toast is shown and no request is made.
 */
package com.zd.partnerapp.ui.main.mine.resetpwd

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.navigation.Navigation
import com.zd.partnerapp.R
import com.zd.partnerapp.ui.main.base.UserFragment
import unnamed.AppNavigator
import unnamed.FormValidator
import unnamed.ToastUtils
import unnamed.UserManager

class ResetPwdFragment : UserFragment<ResetPwdViewModel>() {

    override fun getLayoutId(): Int = R.layout.fragment_reset_pwd

    /**
     * Called only as the callback given to resetPassword. It clears the session through
     * UserManager, closes the host activity and opens the login screen.
     */
    private fun logoutAndExit() {
        UserManager.logout()

        activity?.finish()
        AppNavigator.navigateLogin(requireContext())
    }

    override fun initData(bundle: Bundle?) {
        val toolbarContainer = requireView().findViewById<FrameLayout>(R.id.flToolbar)!!
        adjustStatusBarPadding(toolbarContainer)

        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            Navigation.findNavController(requireView().findViewById<ImageView>(R.id.ivBack)).navigateUp()
        }

        requireView().findViewById<Button>(R.id.btConfirm)?.setOnClickListener {
            val pwdOld = requireView().findViewById<EditText>(R.id.etPwdOld)?.text.toString()
            val pwdNew = requireView().findViewById<EditText>(R.id.etPwdNew)?.text.toString()
            val pwdAgain = requireView().findViewById<EditText>(R.id.etPwdNewAg)?.text.toString()

            // Both new-password fields must be non-empty and equal before the length rule is
            // checked. For example, "abc12" typed twice passes this test, then fails the length
            // test because 5 < 6. "abc123" typed twice reaches the request.
            if (!FormValidator.isAnyEmpty(pwdNew, pwdAgain) && pwdNew == pwdAgain) {
                if (pwdNew.length < 6) {
                    activity?.let {
                        ToastUtils.show("\u8bf7\u6700\u5c11\u8f93\u51656\u4f4d\u5bc6\u7801")
                    }
                } else {
                    // Raw strings are passed here, and hashing happens in the view model.
                    viewModel.resetPassword(
                        oldPassword = pwdOld,
                        newPassword = pwdNew
                    ) {
                        logoutAndExit()
                    }
                }
            } else {
                activity?.let {
                    ToastUtils.show("\u8bf7\u786e\u4fdd\u4e24\u6b21\u8f93\u5165\u5bc6\u7801\u4e00\u81f4")
                }
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
