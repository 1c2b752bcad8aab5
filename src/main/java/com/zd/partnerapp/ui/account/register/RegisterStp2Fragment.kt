/*
 * Second registration step: it takes the name, employee number, phone number and check code from
 * the fragment arguments, reads the password typed twice and checks it before calling
 * RegisterStp2ViewModel.submitRegistration. When the view model calls back, openRegister moves to
 * the login screen. Each click does its own view lookups through requireView(), so the handlers
 * assume the view still exists.
 */
package com.zd.partnerapp.ui.account.register

import android.os.Bundle
import android.view.View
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
 * 注册-- 信息提交第二步
 *
 */
class RegisterStp2Fragment : BaseFragment<RegisterStp2ViewModel>() {

    /**
     * Each value is read from the arguments the first time it is used and then kept. The cast to a
     * non-null String throws if the key is missing, and that would happen on the first valid
     * submit.
     */
    private val name by lazy { arguments?.get("name") as String }
    private val employeeNo by lazy { arguments?.get("employeeNo") as String }
    private val phoneNum by lazy { arguments?.get("phoneNum") as String }
    private val checkCode by lazy { arguments?.get("checkCode") as String }

    override fun getLayoutId(): Int
        = R.layout.fragment_register_stp2

    override fun initData(arguments: Bundle?) {
        super.initData(arguments)
        //状态栏高度设置
        val flToolbar = requireView().findViewById<FrameLayout>(R.id.flToolbar)!!
        adjustStatusBarPadding(flToolbar)

        // 状态栏设置
        StatusBarHelper.setLightStatusBar(activity!!, true)

        //返回监听
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            // Goes back to the previous destination, which is the first registration step.
            Navigation.findNavController(requireView().findViewById<ImageView>(R.id.ivBack)).navigateUp()
        }

        //确认提交
        requireView().findViewById<Button>(R.id.btConfirm)?.setOnClickListener {
            val pwd = requireView().findViewById<EditText>(R.id.etPwd)?.text.toString()
            val pwdAg = requireView().findViewById<EditText>(R.id.etPwdAg)?.text.toString()
            // An empty field and a mismatch show the same message. The length check runs only
            // after both pass: "abc12" typed twice matches but fails because 5 < 6.
            if (FormValidator.isAnyEmpty(pwd, pwdAg) || pwd != pwdAg){
                ToastUtils.show("请确保两次输入密码一致")
            }else if(pwd.length < 6){
                ToastUtils.show("请最少输入6位密码")
            }else{
                // The callback ignores the returned data and opens login whenever the view model
                // calls it.
                viewModel.submitRegistration(employeeNo, name, phoneNum, pwd, checkCode){
                    openRegister()
                }
            }
        }
    }

    fun openRegister(){
        // The "opt" entry tells the login destination where the user came from.
        val bd = bundleOf(
            "opt" to "注册"
        )
        // The nav controller is found through ivBack, so this must run while the view is attached.
        val nav = Navigation.findNavController(requireView().findViewById<View>(R.id.ivBack))
        nav.navigate(R.id.loginFragment, bd, NavAnimations.defaultNavOptions())
    }

    override fun onDestroyView(){
        super.onDestroyView()
    }
}
