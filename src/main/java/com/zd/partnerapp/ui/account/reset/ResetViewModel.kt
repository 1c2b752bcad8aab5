/*
 * Sends the reset-password request by packing the employee number, encrypted password, phone
 * number and check code into a JSON object. launchOnlyresult runs the ApiClient call and passes
 * its result to success.
 */
package com.zd.partnerapp.ui.account.reset

import com.google.gson.JsonObject
import com.zd.corelibrary.base.BaseViewModel
import unnamed.ApiClient
import unnamed.ApiRequest
import unnamed.PasswordEncryptor

/**
 * <pre>
 *     desc: 设置新密码ViewModel
 * </pre>
 */
class ResetViewModel : BaseViewModel() {

    fun resetPassword(
        employeeNo: String,
        newPassword: String,
        phoneNum: String,
        checkCode: String,
        success: (Any?) -> Unit
    ) {
        launchOnlyresult({
            val params = JsonObject()
            params.addProperty("employeeID", employeeNo)
            // Only the password is encrypted; the other values go as given under the server's key
            // names.
            params.addProperty("newPassword", PasswordEncryptor.encrypt(newPassword))
            params.addProperty("phoneNo", phoneNum)
            params.addProperty("idCode", checkCode)
            ApiClient.getInstance().resetPassword(ApiRequest(params))
        }, success)
    }

}
