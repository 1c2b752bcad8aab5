/*
 * Builds the registration request body with the employee fields and an encrypted password, wraps
 * it in ApiRequest and sends it through ApiClient's register call inside launchOnlyresult. The
 * second block passes the result to the caller's callback.
 */
package com.zd.partnerapp.ui.account.register

import com.google.gson.JsonObject
import com.zd.corelibrary.base.BaseViewModel
import unnamed.ApiClient
import unnamed.ApiRequest
import unnamed.PasswordEncryptor

/**
 * RegisterStp2ViewModel
 * 注册第二步，提交注册信息
 *
 */
class RegisterStp2ViewModel: BaseViewModel() {

    fun submitRegistration(employeeNo: String, name: String, phoneNum: String, password: String, checkCode: String, callback: (data: Any?) -> Unit){
        launchOnlyresult({
            val data = JsonObject().apply {
                addProperty("employeeID", employeeNo)
                addProperty("employeeName", name )
                addProperty("phoneNo", phoneNum)
                // The form's check code goes under the key "idcode".
                addProperty("idcode", checkCode)
                // 加密密码
                addProperty("password",PasswordEncryptor.encrypt(password))
            }
            val req = ApiRequest(data)
            ApiClient.getInstance().register(req)
        },
            {
                callback(it)
            })
    }
}
