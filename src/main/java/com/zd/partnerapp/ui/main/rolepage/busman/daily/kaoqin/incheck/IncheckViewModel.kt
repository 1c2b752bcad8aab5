/*
 * Loads the current user's check items and submits a finished check, both as cold flows whose
 * upstream work runs on Dispatchers.IO. submitCheck reads busName and the user only when its flow
 * is collected, so busName must be set before collecting.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.incheck

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.zd.partnerapp.moudle.net.api.bean.CheckList
import com.zd.partnerapp.ui.main.base.UserViewModel
import unnamed.ApiClient
import unnamed.ApiRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import unnamed.baseBean
import unnamed.busNo
import unnamed.checkList
import unnamed.result

class IncheckViewModel : UserViewModel() {

    /** 提交检查时作为 busName 上报 */
    var busName: String? = null

    /**
     * 按当前用户工号获取检查项目。
     */
    fun fetchCheckList(): Flow<CheckList> = flow {
        // Nothing is requested until the flow is collected, and a null user sends a null
        // employeeID.
        ApiClient.getInstance().getBusNo(user?.employeeID)
    }
        .map { it.busNo() }
        .map { it.baseBean(this@IncheckViewModel) }
        .map { it.checkList() }
        .flowOn(Dispatchers.IO)

    /**
     * 提交检查：employeeNo、busName、checkType="2"，checkList 不为空时一并提交。
     */
    fun submitCheck(checkList: JsonElement?): Flow<Any> {
        return safeFlow(
            flow {
                // Gson stores a null busName or employeeNo as JSON null, while a null checkList
                // leaves the key out entirely.
                val param = JsonObject().apply {
                    addProperty("employeeNo", user?.employeeID)
                    addProperty("busName", busName)
                    addProperty("checkType", "2")
                    if (checkList != null) add("checkList", checkList)
                }
                ApiClient.getInstance().postCheck(ApiRequest(param))
            }
                .map { it.result() }
                .flowOn(Dispatchers.IO)
        )
    }
}
