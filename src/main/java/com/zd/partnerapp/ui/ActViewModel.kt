/*
 * Requests upgrade information for the current user and app version, and hands the result or error
 * to the caller's callbacks.
 */
package com.zd.partnerapp.ui

import com.zd.partnerapp.moudle.net.api.bean.Upgrade
import com.zd.partnerapp.ui.main.base.UserViewModel

import unnamed.ApiException
import unnamed.ApiClient
import unnamed.AppInfo

class ActViewModel :UserViewModel (){
    fun requestUpgrade(success:(Upgrade?)->Unit ,error:(ApiException)->Unit){
        launchOnlyresult({
            // Each user field is read with ?., so when no user is present the request sends nulls
            // instead of failing here.
            ApiClient.getInstance().upgrade(user?.employeeID,user?.role,AppInfo.versionName(),user?.lineid,user?.motorcadeId,user?.companyId)
        },success,error, NoopCallback,false )
    }
}
