/*
 * Receives the push SDK's service callbacks and acts only on transmitted messages. Each payload is
 * decoded to a string and sent as a "push_data" broadcast with a "data" extra, which
 * MainActivity's receiver turns into JSON. Every other callback body is empty.
 */
package com.zd.partnerapp.moudle.push

import android.content.Context
import android.content.Intent

import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage

class PushIntentService :GTIntentService(){
    val tag ="PushIntentService"
    override fun onReceiveServicePid(context: Context?, pid: Int) {
    }

    override fun onReceiveClientId(context: Context?, clientid: String?) {
    }

    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage) {

        // A null payload is skipped, so nothing is broadcast for it.
        msg.payload?.let {
            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
            val data =  String(it)
            val intent = Intent("push_data")
            // Restricting the broadcast to this package lets it reach MainActivity's receiver,
            // which is registered as not exported.
            intent.setPackage(packageName)
            intent.putExtra("data",data)
            sendBroadcast(intent)
        }

    }

    override fun onNotificationMessageArrived(context: Context?, msg: GTNotificationMessage?) {
    }

    override fun onNotificationMessageClicked(context: Context?, msg: GTNotificationMessage?) {
    }

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {
    }

    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage) {
    }


}
