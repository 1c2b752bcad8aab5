/*
 * Runs the change-phone screen. Typing a phone number enables the code button only when it matches
 * mobilePattern. Tapping that button starts a countdown on it and asks the view model for an SMS
 * code. The confirm button submits the password, phone and code, then navigates back on success.
 * countdownJob is the state they share: the phone watcher stays passive while it runs, a failed
 * SMS request cancels it and restores the button, and onDestroy cancels it.
 */
package com.zd.partnerapp.ui.main.mine.resetphone

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.Navigation
import com.zd.partnerapp.R
import com.zd.partnerapp.ui.main.base.UserFragment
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
import unnamed.ToastUtils
import java.util.regex.Pattern

class ResetPhoneFragment : UserFragment<ResetPhoneViewModel>() {
    /**
     * Active only while a countdown runs; the phone watcher checks it before touching the button.
     */
    private var countdownJob: Job? = null
    override fun getLayoutId() = R.layout.fragment_reset_phone
    /**
     * Matches exactly 11 digits, a three-digit prefix from the listed groups followed by eight
     * digits; spaces, separators or a leading plus fail.
     */
    private val mobilePattern = Pattern.compile("^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(16[6])|(17[0,1,3,5-8])|(18[0-9])|(19[1,8,9]))\\d{8}$")

    // Shows a 60 second countdown on the code button, one step per second
    private fun startCountdown() {
        // MainScope is not bound to the fragment's lifecycle, so the job is kept for onDestroy and
        // the SMS error callback to cancel; the view?. lookups skip updates once the view is gone.
        countdownJob = MainScope().launch {
            flow {
                var countSeconds = 60
                // Emits "60 s" down to "0 s", 61 labels, with a one-second delay after each, so
                // the button is restored about 61 seconds after the start.
                do {
                    emit("$countSeconds s")
                    delay(1000)
                    countSeconds--
                } while (countSeconds >= 0)
            }.flowOn(Dispatchers.IO)
                .onStart { view?.findViewById<TextView>(R.id.tvGetCode)?.isEnabled = false }
                .catch {
                    // Reached only if the emitter throws; the button is re-enabled with its
                    // default label.
                    view?.findViewById<TextView>(R.id.tvGetCode)?.isEnabled = true
                    view?.findViewById<TextView>(R.id.tvGetCode)?.text = "获取验证码"
                }
                .collect {
                    view?.findViewById<TextView>(R.id.tvGetCode)?.isEnabled = false
                    view?.findViewById<TextView>(R.id.tvGetCode)?.text = it
                }
            // 倒计时结束后恢复按钮
            view?.findViewById<TextView>(R.id.tvGetCode)?.isEnabled = true
            view?.findViewById<TextView>(R.id.tvGetCode)?.text = "获取验证码"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        countdownJob?.cancel()
    }

    override fun initData(savedInstanceState: Bundle?) {
        adjustStatusBarPadding(requireView().findViewById<FrameLayout>(R.id.flToolbar))
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            Navigation.findNavController(requireView().findViewById(R.id.ivBack)).navigateUp()
        }
        view?.findViewById<EditText>(R.id.etPhone)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(text: Editable?) {
                // While a countdown runs, typing must not re-enable the button; otherwise the
                // whole current text decides whether it is enabled.
                if (countdownJob?.isActive != true) {
                    view?.findViewById<TextView>(R.id.tvGetCode)?.isEnabled = mobilePattern.matcher(text.toString()).matches()
                }
            }
        })
        view?.findViewById<TextView>(R.id.tvGetCode)?.setOnClickListener {
            view?.findViewById<EditText>(R.id.etCheckCode)?.requestFocus()
            // The countdown starts before the request answers, which is why the error callback
            // below has to cancel it and reset the button.
            startCountdown()
            viewModel.requestSmsCode(
                requireView().findViewById<EditText>(R.id.etPhone).text.toString(),
                {
                    activity?.let { ToastUtils.show("验证码发送成功") }
                },
                {
                    countdownJob?.cancel()
                    view?.findViewById<TextView>(R.id.tvGetCode)?.isEnabled = true
                    view?.findViewById<TextView>(R.id.tvGetCode)?.text = "获取验证码"
                    // Here it is the ApiException given to the error callback; the lambda's own
                    // activity parameter goes unused.
                    activity?.let { activity -> ToastUtils.show(it.message.toString()) }
                }
            )
        }
        view?.findViewById<Button>(R.id.btConfirm)?.setOnClickListener {
            viewModel.changePhone(
                view?.findViewById<EditText>(R.id.etPwd)?.text.toString(),
                view?.findViewById<EditText>(R.id.etPhone)?.text.toString(),
                view?.findViewById<EditText>(R.id.etCheckCode)?.text.toString(),
            ) {
                activity?.let { ToastUtils.show("修改手机号成功") }
                // Leaves the screen only from the success callback, so a failed change keeps the
                // user here.
                Navigation.findNavController(requireView().findViewById(R.id.ivBack)).navigateUp()
            }
        }
    }
}
