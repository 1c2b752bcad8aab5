/*
 * Handles login by SMS code for the phone number passed in the fragment arguments, and shows that
 * number masked as the input hint. Tapping the get-code button starts a 60-second countdown on the
 * button before the send request goes out. A send error cancels the countdown job and restores the
 * button. Login needs a non-empty code, and a non-null user is saved before the main screen opens
 * and the activity finishes.
 */
package com.zd.partnerapp.ui.account.loginbycd

import android.os.Bundle
import android.text.TextUtils
import androidx.navigation.Navigation
import com.zd.corelibrary.base.BaseFragment
import com.zd.partnerapp.R
import kotlinx.android.synthetic.main.fragment_login_check_message.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import unnamed.AppNavigator
import unnamed.LogUtil
import unnamed.PrefsStore
import unnamed.UserManager
import unnamed.ToastUtils
import java.util.regex.Pattern

class LogincdFragment : BaseFragment<LogincdViewModel>() {

    /**
     * The value is lazy, so the arguments are read on first use, and the cast throws if "phoneNum"
     * is missing or is not a String.
     */
    private val phoneNum: String by lazy { arguments?.get("phoneNum") as String }

    /**
     * 手机号正则表达式
     */
    private val MOBILE_PHONE = Pattern.compile("^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(16[6])|(17[0,1,3,5-8])|(18[0-9])|(19[1,8,9]))\\d{8}$")
    private var countdownJob: Job? = null

    // 60 秒倒计时，每秒把剩余秒数显示到获取验证码按钮上
    private fun startCountdown() {
        // MainScope is not bound to the view, so the job is kept so that onDestroy and a send
        // failure can cancel it.
        countdownJob = MainScope().launch {
            val countdownFlow: Flow<String> = flow {
                // Emits 61 labels, from "60 s" down to "0 s", one per second on
                // Dispatchers.Default, while collect updates the button on the main thread.
                for (i in 60 downTo 0) {
                    LogUtil.log(i)
                    emit("$i s")
                    delay(1000L)
                }
            }.flowOn(Dispatchers.Default).onStart {
                tvGetCode?.isEnabled = false
            }.onCompletion {
                // Runs both on normal end and on cancellation, so either way the button becomes
                // clickable again.
                tvGetCode?.isEnabled = true
                tvGetCode?.text = "获取验证码"
            }
            countdownFlow.collect {
                tvGetCode?.isEnabled = false
                tvGetCode?.text = it
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        adjustStatusBarPadding(flToolbar!!)
        ivBack?.setOnClickListener {
            Navigation.findNavController(ivBack).navigateUp()
        }

        var mobile = phoneNum

        // Replaces characters 3 to 6, so "13812345678" becomes "138****5678", and a number shorter
        // than 7 characters throws.
        mobile = mobile.replaceRange(3, 7, "****")

        etPhone?.setHint(mobile)

        tvGetCode?.setOnClickListener {
            etCheckCode?.requestFocus()
            startCountdown()

            viewModel.sendCode(phoneNum, {
                ToastUtils.show("验证码发送成功")
            }){
                countdownJob?.cancel()
                tvGetCode?.isEnabled = true
                tvGetCode?.text = "获取验证码"
                ToastUtils.show("${it.message}")
            }
        }

        btLogin?.setOnClickListener {
            val code = etCheckCode?.text.toString()
            if (!TextUtils.isEmpty(code)) {
                viewModel.loginByCode(phoneNum, code) {
                    // A null user leaves the screen as it is.
                    it?.let { it ->
                        UserManager.saveUser(it)
                        AppNavigator.navigateMain(activity!!)
                        PrefsStore.getInstance("trackTag").putBoolean("mTag", true)
                        activity!!.finish()
                    }
                }
            } else {
                ToastUtils.show("请输入验证码")
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login_check_message
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        countdownJob?.cancel()
    }

}
