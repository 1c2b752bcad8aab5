package com.zd.partnerapp.ui

import com.zd.partnerapp.moudle.net.api.bean.Upgrade
import com.zd.partnerapp.ui.main.base.UserViewModel

import unnamed.ApiException
import unnamed.ApiClient
import unnamed.TokenProvider

class ActViewModel :UserViewModel (){
    fun requestUpgrade(success:(Upgrade?)->Unit ,error:(ApiException)->Unit){
        val token = TokenProvider.getToken()
        safeFlow({
            ApiClient.getInstance().upgrade(getUser()?.employeeID,getUser()?.role,token,getUser()?.lineid,getUser()?.motorcadeId,getUser()?.companyId)
        },success,error, NoopCallback,false )
    }
}
