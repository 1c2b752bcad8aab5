/*
 * Login screen that enables its button only when both fields are filled and logs in through
 * LoginViewModel. When the response carries a token, it stores the user and the encrypted
 * credentials, opens the main screen and closes the activity. A response without a token sends the
 * user to the change-password page with their phone number instead. lazyLoad reuses the stored
 * credentials for a silent login, but only if autoLogin, which is read at the end of initData, is
 * already true when lazyLoad runs. Other links open the forgot-password and register pages.
 */
package com.zd.partnerapp.ui.account.login

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import com.zd.corelibrary.base.BaseFragment
import com.zd.partnerapp.R
import unnamed.AppNavigator
import unnamed.FormValidator
import unnamed.NavAnimations
import unnamed.PasswordEncryptor
import unnamed.PrefsStore
import unnamed.StatusBarHelper
import unnamed.ToastUtils
import unnamed.UserManager

class LoginFragment : BaseFragment<LoginViewModel>() {

    override fun getLayoutId() = R.layout.account_fragment_login

    /**
     * Starts false and is set only at the end of initData, so lazyLoad can log in automatically
     * only if it runs after that.
     */
    private var autoLogin = false

    override fun lazyLoad() {
        val tempPhone = PrefsStore.getInstance("user").getString("account")
        val tempPwd = PrefsStore.getInstance("user").getString("pwd")

        // All three are needed: the flag, a saved account and a saved password. If any is missing,
        // the screen waits for manual input.
        if (autoLogin && !TextUtils.isEmpty(tempPhone) && !TextUtils.isEmpty(
                tempPwd
            )) {
            view?.findViewById<EditText>(R.id.etEmpnot)?.setText(tempPhone)

            // 保存的密码已加密，原样发送
            viewModel.login(tempPhone, tempPwd, true) { user ->
                // 自动登录成功后保存用户信息并跳转主界面，与手动登录一样需要 token
                if (user != null && !user.token.isNullOrEmpty()) {
                    // A response without a token is ignored here, unlike the manual path, which
                    // opens the change-password page.
                    UserManager.saveUser(user)
                    AppNavigator.navigateMain(requireActivity())
                    requireActivity().finish()
                }
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * False means the password is masked; the click handler picks the icon and transformation from
     * this value and then flips it.
     */
    private var passwordVisible = false


    /**
     * 跳转页面时携带手机号的参数包
     * @param phone
     * @return Bundle
     */
    private fun createPhoneBundle(phone: String?): Bundle = bundleOf("phoneNum" to (phone ?: ""))

    /**
     * 保存账号和密码（只存加密后的密码，即登录时发送的形式）
     * @param phone String
     * @param pwd String
     */
    private fun saveCredentials(phone: String, pwd: String) {
        PrefsStore.getInstance("user").putString("account", phone)
        // lazyLoad reads this encrypted value back and sends it with encrypted = true, so it is
        // not encrypted a second time.
        PrefsStore.getInstance("user").putString("pwd", PasswordEncryptor.encrypt(pwd))
    }


    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        StatusBarHelper.setTransparent(requireActivity())
        StatusBarHelper.adjustPadding(requireView())
        StatusBarHelper.setLightStatusBar(requireActivity(), true)

        // 文本监听器，更新登录按钮的可用状态
        view?.findViewById<EditText>(R.id.etEmpnot)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Each field's watcher reads the other field, so editing either one re-checks both;
            // the button is enabled only when neither is empty.
            override fun afterTextChanged(s: Editable?) {
                val pwdStr = view?.findViewById<EditText>(R.id.etPwd)?.text.toString()
                if (FormValidator.isAnyEmpty(s.toString(), pwdStr)) {
                    view?.findViewById<Button>(R.id.btLogin)?.isEnabled = false
                } else {
                    view?.findViewById<Button>(R.id.btLogin)?.isEnabled = true
                }
            }
        })

        view?.findViewById<EditText>(R.id.etPwd)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val phoneStr = view?.findViewById<EditText>(R.id.etEmpnot)?.text.toString()
                if (FormValidator.isAnyEmpty(s.toString(), phoneStr)) {
                    view?.findViewById<Button>(R.id.btLogin)?.isEnabled = false
                } else {
                    view?.findViewById<Button>(R.id.btLogin)?.isEnabled = true
                }
            }
        })

        // 密码可见切换逻辑
        view?.findViewById<ImageView>(R.id.ivIsShow)?.setOnClickListener {
            if (passwordVisible) {
                view?.findViewById<ImageView>(R.id.ivIsShow)?.setImageResource(R.mipmap.icon_show)
                // The cursor position is saved before the transformation method is swapped and
                // restored afterwards, so toggling visibility keeps the cursor where it was.
                val pos =
                    view?.findViewById<EditText>(R.id.etPwd)?.selectionStart
                view?.findViewById<EditText>(R.id.etPwd)?.transformationMethod =
                    PasswordTransformationMethod.getInstance()
                view?.findViewById<EditText>(R.id.etPwd)?.setSelection(pos!!)
            } else {
                view?.findViewById<ImageView>(R.id.ivIsShow)?.setImageResource(R.mipmap.login_hide)
                val pos =
                    view?.findViewById<EditText>(R.id.etPwd)?.selectionStart
                view?.findViewById<EditText>(R.id.etPwd)?.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                view?.findViewById<EditText>(R.id.etPwd)?.setSelection(pos!!)
            }
            passwordVisible = !passwordVisible
        }

        // 忘记密码
        view?.findViewById<TextView>(R.id.tvForget)?.setOnClickListener {
            // The NavController is found from the imageView child of this fragment's view; the
            // forgot-password, register and change-password pages all navigate through it.
            Navigation.findNavController(requireView().findViewById(R.id.imageView))
                .navigate(R.id.action_to_forget_pwd, null, NavAnimations.defaultNavOptions())
        }

        // 登录按钮点击事件
        view?.findViewById<Button>(R.id.btLogin)?.setOnClickListener {
            val phoneStr = view?.findViewById<EditText>(R.id.etEmpnot)?.text.toString()
            val pwdStr = view?.findViewById<EditText>(R.id.etPwd)?.text.toString()

            // Only an empty field is rejected; the phone number and password get no format check.
            if (TextUtils.isEmpty(phoneStr) || TextUtils.isEmpty(pwdStr)) {
                activity?.let { context ->
                    ToastUtils.show("请输入正确的账号密码")
                }
            } else {
                // 执行登录逻辑
                view?.findViewById<EditText>(R.id.etEmpnot)?.setText(phoneStr)
                view?.findViewById<EditText>(R.id.etPwd)?.setText(pwdStr)

                // The raw password is passed with encrypted left false, so the view model encrypts
                // it before sending; a null user leaves the screen unchanged.
                viewModel.login(phoneStr, pwdStr) { user ->
                    if (user != null) {
                        // A missing or empty token is treated as a login that still needs a
                        // password change; createPhoneBundle passes phoneNo, or an empty string
                        // when it is null.
                        if (user.token.isNullOrEmpty()) {
                            // 跳转到修改密码界面
                            Navigation.findNavController(requireView().findViewById(R.id.imageView))
                                .navigate(
                                    R.id.action_to_modify_pwd, createPhoneBundle(user.phoneNo),
                                    NavAnimations.defaultNavOptions()
                                )
                        } else {
                            // 登录成功保存用户信息
                            UserManager.saveUser(user)

                            // 保存凭据
                            saveCredentials(phoneStr, pwdStr)

                            // 跳转到主界面
                            AppNavigator.navigateMain(requireActivity())
                            // Set only on a successful manual login; the auto-login path does not
                            // write this flag.
                            PrefsStore.getInstance("trackTag").putBoolean("mTag", true)
                            // 关闭当前界面
                            requireActivity().finish()
                        }
                    }
                }
            }
        }

        // 注册按钮
        view?.findViewById<TextView>(R.id.tvRegister)?.setOnClickListener {
            Navigation.findNavController(requireView().findViewById(R.id.imageView))
                .navigate(R.id.action_to_register, null, NavAnimations.defaultNavOptions())
        }

        // 获取自动登录状态
        autoLogin = PrefsStore.getInstance().getBoolean("isAutoLogin")
    }
}
