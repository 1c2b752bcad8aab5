/*
 * Sends a login request whose JSON body holds the employee ID and password, and hands both the
 * request block and the callback to launchOnlyresult from BaseViewModel.
 */
package com.zd.partnerapp.ui.account.login

import com.google.gson.JsonObject
import com.zd.corelibrary.base.BaseViewModel
import com.zd.partnerapp.moudle.net.api.bean.User
import unnamed.ApiClient
import unnamed.ApiRequest
import unnamed.PasswordEncryptor

class LoginViewModel : BaseViewModel() {
        fun login(phone: String, password: String, encrypted: Boolean = false, callback: (User?) -> Unit) {
            launchOnlyresult({
                val param = JsonObject().apply {
                    this.addProperty("employeeID", phone)
                    // Encrypts here unless the caller says the password is already encrypted, as
                    // the saved one from LoginFragment is.
                    this.addProperty("password", if (encrypted) password else PasswordEncryptor.encrypt(password))
                }
                // 创建 ApiRequest
                val request = ApiRequest(param)
                // 发送请求
                ApiClient.getInstance().login(request)
            }, callback)
        }
    }
