/*
 * Sets a new password for an account that has already passed a check-code step. The employee
 * number, phone number and check code come in through the fragment arguments. Confirm accepts the
 * password only if both fields match, are non-empty and hold at least six characters. It then
 * hands the data to ResetViewModel, and on success navigates to checkCodeResultFragment.
 */
package com.zd.partnerapp.ui.account.reset

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import com.zd.corelibrary.base.BaseFragment
import com.zd.partnerapp.R
import unnamed.FormValidator
import unnamed.NavAnimations
import unnamed.StatusBarHelper
import unnamed.ToastUtils

/**
 * <pre>
 *     desc: 设置新密码页面
 * </pre>
 */
class ResetFragment : BaseFragment<ResetViewModel>() {

    /**
     * Each argument is read and cast on first use, so a missing key fails there, because null
     * cannot be cast to String.
     */
    private val employeeNo by lazy {
        arguments?.get("employeeNo") as String
    }
    private val phoneNum by lazy {
        arguments?.get("phoneNum") as String
    }
    private val checkCode by lazy {
        arguments?.get("checkCode") as String
    }
    private val name by lazy {
        arguments?.get("name") as String
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_set_new_pwd
    }


    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The !! means the layout must contain flToolbar, or this call throws.
        adjustStatusBarPadding(view?.findViewById<FrameLayout>(R.id.flToolbar)!!)
        StatusBarHelper.setLightStatusBar(activity!!, true)
        val imageView = view?.findViewById<ImageView?>(R.id.ivBack)
        imageView?.setOnClickListener {
            Navigation.findNavController(view!!.findViewById(R.id.ivBack)).navigateUp()
        }
        val confirm = view?.findViewById<Button?>(R.id.btConfirm)
        confirm?.setOnClickListener {
            val pwd = view?.findViewById<EditText?>(R.id.etPwd)
            val pwd1: String = pwd?.text.toString()
            val pwdAg= view?.findViewById<EditText?>(R.id.etPwdAg)
            val pwd2:String =pwdAg?.text.toString()

            // Empty or unequal entries share one toast, and length is checked only after they
            // match, so "12345" typed twice passes here but stops at the next check.
            if (FormValidator.isAnyEmpty(pwd1, pwd2) || pwd1 != pwd2) {
                ToastUtils.show("请确保两次输入密码一致")
                return@setOnClickListener
            }

            if (pwd1.length < 6){
                ToastUtils.show("请最少输入6位密码")
                return@setOnClickListener
            }

            // The plain-text password is passed here, and ResetViewModel encrypts it.
            // navigateToResult is the success callback.
            viewModel.resetPassword(employeeNo, pwd1, phoneNum, checkCode) {
                navigateToResult()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun navigateToResult() {
        val bundle = bundleOf(
            "opt" to "修改密码"
        )
        // The nav controller is found from the back-arrow view, which the !! requires to still be
        // attached.
        Navigation.findNavController(view!!.findViewById(R.id.ivBack))
            .navigate(
                R.id.checkCodeResultFragment,
                bundle,
                NavAnimations.defaultNavOptions()
            )
    }
}
