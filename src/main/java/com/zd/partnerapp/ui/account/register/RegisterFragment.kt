/*
 * Collects name, employee number, phone and SMS code, then moves on to the set-password page.
 * Typing a phone number enables the get-code button once it matches mobilePattern. Tapping that
 * button starts a countdown and asks the view model for a code. A successful request sets
 * codeSent, which the next button requires along with all four fields filled. A failed request
 * cancels the countdown and resets the button. Finally, collectFormData bundles the fields for the
 * next page.
 */
package com.zd.partnerapp.ui.account.register

import android.os.Bundle
import android.text.Editable
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import com.zd.corelibrary.base.BaseFragment
import com.zd.partnerapp.R
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import unnamed.FormValidator
import unnamed.StatusBarHelper
import unnamed.ToastUtils

class RegisterFragment : BaseFragment<RegisterViewModel>() {

    /**
     * Accepts exactly eleven digits: a three-digit prefix from the listed ranges followed by eight
     * digits. For example, a number starting 139 passes, but one starting 120 fails because no 12x
     * prefix is listed.
     */
    private var mobilePattern = Pattern.compile("^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(16[6])|(17[0,1,3,5-8])|(18[0-9])|(19[1,8,9]))\\d{8}$")
    override fun getLayoutId() = R.layout.pt_fragment_register
    /**
     * Holds the running countdown so that the phone watcher can check whether it is active, the
     * error path can cancel it and onDestroy can stop it.
     */
    private var countdownJob: Job? = null
    /**
     * Set only by the code request's success callback, and never cleared afterwards, even if the
     * phone number is later edited.
     */
    private var codeSent = false
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        adjustStatusBarPadding(requireView().findViewById<android.widget.FrameLayout>(R.id.flToolbar))
        StatusBarHelper.setLightStatusBar(activity!!, true)

        // 设置返回按钮
        requireView().findViewById<android.widget.ImageView?>(R.id.ivBack)?.setOnClickListener {
            Navigation.findNavController(requireView().findViewById(R.id.ivBack)).navigateUp()
        }
        requireView().findViewById<android.widget.Button?>(R.id.btNext)?.setOnClickListener {
            val name = requireView().findViewById<android.widget.EditText?>(R.id.etName)?.text.toString()
            val empnot = requireView().findViewById<android.widget.EditText?>(R.id.etEmpnot)?.text.toString()
            val phoneNum = requireView().findViewById<android.widget.EditText?>(R.id.etPhone)?.text.toString()
            val checkCode = requireView().findViewById<android.widget.EditText?>(R.id.etCheckCode)?.text.toString()
            // Moves on only after a code has been sent and FormValidator reports none of the four
            // fields empty; otherwise a toast asks for complete input.
            if (codeSent && !FormValidator.isAnyEmpty(name, empnot, phoneNum, checkCode)){
                navigateToNext()
            }else{
                ToastUtils.show("请正确填写完整信息")
            }
        }
        requireView().findViewById<android.widget.EditText?>(R.id.etPhone)?.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // 验证手机号格式
                if (countdownJob?.isActive == true){
                    return
                }
                requireView().findViewById<android.widget.TextView?>(R.id.tvGetCode)?.apply {
                    // The button is enabled only while the whole text matches the phone pattern.
                    this.isEnabled = mobilePattern.matcher(s.toString()).matches()
                }
            }
        })

        // 设置获取验证码按钮
        requireView().findViewById<android.widget.TextView?>(R.id.tvGetCode)?.setOnClickListener {
            // The countdown starts before the request returns, which disables the button while
            // waiting. The phone number is read from the field at tap time.
            requireView().findViewById<android.widget.EditText?>(R.id.etCheckCode)?.requestFocus()
            startCountdown()
            val mobileNum = requireView().findViewById<android.widget.EditText?>(R.id.etPhone)?.text.toString()
               viewModel.requestPhoneCode(
                   phone = mobileNum,
                   callback = {
                       codeSent = true
                       ToastUtils.show("验证码发送成功")
                   },
                   onError = {
                       countdownJob?.cancel()
                       view?.findViewById<android.widget.TextView?>(R.id.tvGetCode)?.apply {
                           this.isEnabled = true
                       }
                       view?.findViewById<android.widget.TextView?>(R.id.tvGetCode)?.apply {
                           this.text = "获取验证码"
                       }
                       ToastUtils.show(it.message.toString())
                   }
               )

        }
    }

    /**
     * 开始倒计时
     */
    private fun startCountdown() {
        // MainScope() makes a new scope that is not tied to the fragment's lifecycle, so the job
        // is kept and cancelled in onDestroy and on request failure.
        countdownJob = MainScope().launch {
            // 每秒发出一次剩余秒数
            flow {
                (60 downTo 0).forEach { second ->
                    emit("$second s")
                    delay(1000)
                }
            }
                .flowOn(Dispatchers.IO)
                .onStart {
                    view?.findViewById<android.widget.TextView?>(R.id.tvGetCode)?.apply {
                        this.isEnabled = false
                    }
                }
                .catch { _ ->
                   view?.findViewById<android.widget.TextView?>(R.id.tvGetCode)?.apply {
                       this.isEnabled = true
                   }
                    view?.findViewById<android.widget.TextView?>(R.id.tvGetCode)?.apply {
                        this.text = "获取验证码"
                    }
                }
                .collect { countdownText ->
                    view?.findViewById<android.widget.TextView?>(R.id.tvGetCode)?.apply {
                        this.isEnabled = false
                    }
                    view?.findViewById<android.widget.TextView?>(R.id.tvGetCode)?.apply {
                        this.text = countdownText
                    }
                }
            // 倒计时结束后恢复按钮
            view?.findViewById<android.widget.TextView?>(R.id.tvGetCode)?.apply {
                this.isEnabled = true
                this.text = "获取验证码"
            }
        }
    }
    private fun navigateToNext() {
        // Navigates by action id, so the bundle from collectFormData reaches the set-password page
        // with the default animations.
        val destinationId = R.id.action_registerFragment_to_setpasswordFragment
        // 构建参数Bundle（将表单数据传递到下一页面）
        val args = collectFormData()
        Navigation.findNavController(requireView().findViewById(R.id.ivBack))
            .navigate(
                destinationId,
              args,
            unnamed.NavAnimations.defaultNavOptions()
            )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown, which would otherwise keep ticking in MainScope after the fragment
        // is destroyed.
        countdownJob?.cancel()
    }

    /**
     * 收集表单数据并构建Bundle
     */
    private fun collectFormData(): android.os.Bundle {
        val name = requireView().findViewById<android.widget.EditText?>(R.id.etName)?.text.toString()
        val empnot = requireView().findViewById<android.widget.EditText?>(R.id.etEmpnot)?.text.toString()
        val phoneNum = requireView().findViewById<android.widget.EditText?>(R.id.etPhone)?.text.toString()
        val checkCode = requireView().findViewById<android.widget.EditText?>(R.id.etCheckCode)?.text.toString()
        // These are the keys the next page reads. The employee field is stored under employeeNo,
        // not under its view's name.
        return bundleOf(
            "name" to name,
            "employeeNo" to empnot,
            "phoneNum" to phoneNum,
            "checkCode" to checkCode
        )
    }
}
