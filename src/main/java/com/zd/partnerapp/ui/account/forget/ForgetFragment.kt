/*
 * Gathers name, employee number, phone and SMS code for password recovery, asks ForgetViewModel to
 * send the code, and navigates on with the four values in a bundle. The phone watcher enables the
 * get-code button only for a number matching phonePattern. Pressing that button starts a 60-second
 * countdown on it and sends the request. Success sets codeSent, which the next button requires
 * along with non-empty fields; failure cancels the countdown and restores the button. countdownJob
 * is shared by startCountdown, the error callback and onDestroy.
 */
package com.zd.partnerapp.ui.account.forget

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import com.zd.corelibrary.base.BaseFragment
import com.zd.partnerapp.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import unnamed.FormValidator
import unnamed.NavAnimations
import unnamed.StatusBarHelper
import unnamed.ToastUtils
import java.util.regex.Pattern

/**
 * 忘记密码
 */
class ForgetFragment : BaseFragment<ForgetViewModel>() {

    /**
     * Accepts exactly 11 digits, a listed three-digit prefix then eight digits: 13812345678
     * matches, while the ten-digit 1381234567 or 12012345678 (no 12 prefix listed) does not.
     */
    private val phonePattern =
        Pattern.compile("^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(16[6])|(17[0,1,3,5-8])|(18[0-9])|(19[1,8,9]))\\d{8}$")

    override fun getLayoutId(): Int {
        return R.layout.fragment_forget
    }

    private var countdownJob: Job? = null
    /**
     * Set only by a successful code request and never cleared here, so a later failed resend or
     * phone edit leaves it true.
     */
    private var codeSent = false

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        // The non-null assertion throws if the view or toolbar is absent, so this must run once
        // the fragment's view exists.
        adjustStatusBarPadding(view?.findViewById<FrameLayout>(R.id.flToolbar)!!)
        StatusBarHelper.setLightStatusBar(requireActivity(), true)

        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            Navigation.findNavController(requireView().findViewById<ImageView>(R.id.ivBack))
                .navigateUp()
        }

        // “下一步”按钮
        view?.findViewById<Button>(R.id.btNext)?.setOnClickListener {
            val name = "${view?.findViewById<EditText>(R.id.etName)?.text}"
            val empNo = "${view?.findViewById<EditText>(R.id.etEmpnot)?.text}"
            val phone = "${view?.findViewById<EditText>(R.id.etPhone)?.text}"
            val code = "${view?.findViewById<EditText>(R.id.etCheckCode)?.text}"

            // Both must hold: a code was sent successfully in this fragment, and FormValidator
            // finds none of the four fields empty.
            if (!codeSent || FormValidator.isAnyEmpty(name, empNo, phone, code)) {
                activity?.let { ToastUtils.show("请正确填写完整信息") }
                return@setOnClickListener
            }
            navigateNext()
        }

        // 手机号变化 → 控制获取验证码按钮状态
        view?.findViewById<EditText>(R.id.etPhone)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Re-evaluated on every edit, so the button follows the number's validity as the user
            // types.
            override fun afterTextChanged(s: Editable?) {
                val phone = "$s"
                view?.findViewById<TextView>(R.id.tvGetCode)?.isEnabled =
                    phonePattern.matcher(phone).matches()
            }
        })

        // 获取验证码
        view?.findViewById<TextView>(R.id.tvGetCode)?.setOnClickListener {
            // Focus moves and the countdown starts before the request, so the button is already
            // locked while the call is in flight.
            view?.findViewById<EditText>(R.id.etCheckCode)?.requestFocus()
            startCountdown()

            val phone = "${view?.findViewById<EditText>(R.id.etPhone)?.text}"
            // onSuccess only records codeSent and toasts; onError stops the countdown and resets
            // the label so the user can retry at once.
            viewModel.requestSmsCode(
                phone = phone,
                onSuccess = {
                    codeSent = true
                    activity?.let {
                        ToastUtils.show("验证码发送成功")
                    }
                },
                onError = { e ->
                    countdownJob?.cancel()
                    view?.findViewById<TextView>(R.id.tvGetCode)?.isEnabled = true
                    view?.findViewById<TextView>(R.id.tvGetCode)?.text = "获取验证码"

                    activity?.let {
                        ToastUtils.show("${e.message}")
                    }
                }
            )
        }
    }

    private fun startCountdown() {
        // MainScope is not tied to the fragment lifecycle, so the job outlives the view; every
        // view lookup is null-safe for that reason. A running countdown is replaced, and
        // onDestroy cancels the last one.
        countdownJob?.cancel()
        countdownJob = MainScope().launch {
            // 60 秒倒计时，每秒发出一次剩余时间
            val ticker = flow {
                // Emits 61 values, 60 s down to 0 s, each followed by a one-second delay, so the
                // button stays locked about 61 seconds.
                for (timer in 60 downTo 0) {
                    emit("$timer s")
                    delay(1000)
                }
            }
                .flowOn(Dispatchers.IO)
                .onStart {
                    view?.findViewById<TextView>(R.id.tvGetCode)?.isEnabled = false
                }
                .onCompletion {
                    view?.findViewById<TextView>(R.id.tvGetCode)?.isEnabled = true
                    view?.findViewById<TextView>(R.id.tvGetCode)?.text = "获取验证码"
                }

            ticker.collect {
                // Disabling on every tick overrides the phone watcher, which could otherwise
                // re-enable the button mid-countdown.
                view?.findViewById<TextView>(R.id.tvGetCode)?.isEnabled = false
                view?.findViewById<TextView>(R.id.tvGetCode)?.text = it
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        countdownJob?.cancel()
    }

    private fun navigateNext() {
        // The fields are read again here at click time, so edits made after validation are what
        // the next screen receives.
        Navigation.findNavController(requireView().findViewById<ImageView>(R.id.ivBack))
            .navigate(R.id.action_forget_to_third_step, collectFormBundle(), NavAnimations.defaultNavOptions())
    }

    private fun collectFormBundle(): Bundle {
        // The next destination receives the values under the keys name, employeeNo, phoneNum and
        // checkCode.
        return bundleOf(
            "name" to "${view?.findViewById<EditText>(R.id.etName)?.text}",
            "employeeNo" to "${view?.findViewById<EditText>(R.id.etEmpnot)?.text}",
            "phoneNum" to "${view?.findViewById<EditText>(R.id.etPhone)?.text}",
            "checkCode" to "${view?.findViewById<EditText>(R.id.etCheckCode)?.text}"
        )
    }
}
