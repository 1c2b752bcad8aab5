/*
 * Provides the fragment's two network flows. fetchCheckList stacks BusNoFlow,
 * BaseBeanCheckListFlow and CheckListFlow over a getBusNo call for the user's employee ID, and
 * runs the upstream on Dispatchers.IO. submitCheck posts a request built from the employee ID,
 * busName and the filtered list, wrapped in ResultFlow and then safeFlow.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.outcheck

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.zd.partnerapp.moudle.net.api.bean.CheckList
import com.zd.partnerapp.ui.main.base.UserViewModel
import unnamed.ApiClient
import unnamed.ApiRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

class OutcheckViewModel : UserViewModel() {

    var busName: String? = null

    fun fetchCheckList(): Flow<CheckList> {
        val flow = flow {
            ApiClient.getInstance().getBusNo(user?.employeeID)
        }
        return CheckListFlow(BaseBeanCheckListFlow(BusNoFlow(flow), this))
            .flowOn(Dispatchers.IO)

    }


    fun submitCheck(strList: JsonElement?): Flow<Any?> {
        val flow = flow {
            val request = ApiRequest(JsonObject().apply {
                addProperty("employeeNo", user?.employeeID)
                addProperty("busName", busName)
                addProperty("checkType", "1")
                // A null list leaves out the checkList property entirely instead of sending it as
                // null.
                strList?.let {
                    add("checkList", it)
                }
            })
            ApiClient.getInstance().postCheck(request)
        }
        return safeFlow(ResultFlow(flow).flowOn(Dispatchers.IO))
    }

}
