/*
 * Hosts the main navigation screen. Setup registers a receiver for the "push_data" broadcasts from
 * PushIntentService, binds the stored employee ID as the push alias, and then requests
 * permissions. When PermissionHelper reports that it is ready, the activity asks ActViewModel for
 * upgrade data and may show a dialog that downloads and installs an APK. Push JSON goes to
 * PushDataBus. A back press first walks up the nav graph, and the activity exits only on a second
 * press within two seconds.
 */
package com.zd.partnerapp.ui

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.navigation.Navigation

import com.google.gson.JsonParser
import com.igexin.sdk.PushManager
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.zd.corelibrary.base.BaseActivity
import com.zd.partnerapp.R
import com.zd.partnerapp.moudle.net.api.bean.Upgrade
import io.reactivex.android.schedulers.AndroidSchedulers

import unnamed.ApkInstaller
import unnamed.DialogHelper
import unnamed.LogUtil
import unnamed.PermissionHelper
import unnamed.PrefsStore
import unnamed.PushDataBus
import unnamed.ScreenUtil
import unnamed.TextViewUtil
import unnamed.ToastUtils
import unnamed.UserManager
import unnamed.download
import unnamed.downloadedFile
import unnamed.subscribeAll

class MainActivity : BaseActivity<ActViewModel>(), PermissionHelper.Callback {


    /**
     * Stays null until registerPushReceiver runs. The null check there allows only one
     * registration per activity, and onDestroy unregisters that one.
     */
    private var pushReceiver: PushBroadcastReceiver? = null
    /**
     * Time of the last back press that had no destination to pop; 0 means there has been none yet.
     */
    private var lastBackPressTime = 0L
    /**
     * Requested as one batch through PermissionHelper, which reports back to this activity as its
     * Callback.
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CAMERA

    )

    override fun onPermissionsReady() {
        // Runs with isManual false, so an up-to-date result or an error gives no toast.
        checkUpgrade()
    }

    override fun initListeners() {
        registerPushReceiver()
        requestPermissions()
    }

    private fun registerPushReceiver() {
        if (pushReceiver == null) {
            pushReceiver = PushBroadcastReceiver()
            val filter = IntentFilter()
            filter.addAction("push_data")
            // Because of RECEIVER_NOT_EXPORTED, only broadcasts from this app arrive here, which
            // is why PushIntentService sets its package.
            ContextCompat.registerReceiver(this, pushReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            // The alias is bound only when a user is stored. The receiver is registered either
            // way.
            UserManager.getUser()?.let {
                PushManager.getInstance().bindAlias(this,it.employeeID )
            }

        }


    }

    private fun requestPermissions() {
        PermissionHelper.getInstance().requestPermissions(this, permissions, this)
    }



    override fun onBackPressed() {
        val controller = Navigation.findNavController(this, R.id.content)
        // navigateUp returns false once there is nothing left to pop, and only then does the exit
        // logic run.
        if (!controller.navigateUp()) {
            // 2秒内再次按返回键才退出
            val currentTime = System.currentTimeMillis()
            // Example: a press at 10000 ms stores 10000 and shows the toast. A press at 11500 (gap
            // 1500) finishes the activity. A press at 12500 (gap 2500) only restarts the window.
            if (currentTime - lastBackPressTime < 2000) {
                finish()
            } else {
                lastBackPressTime = currentTime
                ToastUtils.show("再按一次退出")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pushReceiver?.let { unregisterReceiver(it) }
    }




    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // If no user is stored, a null ID is passed to login.
        SensorsDataAPI.sharedInstance().login(UserManager.getUser()?.employeeID)
    }


    private fun showUpgradeDialog(upgrade: Upgrade) {
        val dialog = DialogHelper.createDialog(this)
        val view = View.inflate(this, R.layout.layout_upgrade, null)
        val okView = view.findViewById<TextView>(R.id.ok)
        val cancelView = view.findViewById<TextView>(R.id.cancel)
        val content =view.findViewById<LinearLayout>(R.id.ll_content)
        // The content is split on the full-width semicolon "；" and each piece becomes its own
        // line. For example, "A；B" adds two TextViews. Null content adds nothing.
        upgrade.content?.split("；")?.forEach {
            val lineView =layoutInflater.inflate(R.layout.layout_upgrade_content_style,content,false ) as TextView
            lineView.text =it
            content.addView(lineView)
        }

        // A forced update ("1") hides the cancel button, so the download button is the dialog's
        // only action.
        if (upgrade.isForceUpdate=="1"){
            cancelView.visibility =View.GONE
        }
        okView.setOnClickListener {
            var progressView:ProgressBar?= null
            var percentView :TextView?=null
            // With "0", the dialog is dismissed and the download runs in the background. With any
            // other value, the dialog content is replaced by a progress view 70% of the screen
            // width. In the background case progressView and percentView stay null, so the
            // progress callback updates no UI.
            if (upgrade.isForceUpdate =="0"){
                Toast.makeText(this,"后台下载中",Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }else{
                val pv =View.inflate(this,R.layout.output_progress_diaplog,null )
                progressView =pv.findViewById<ProgressBar>(R.id.progress)
                percentView =pv.findViewById<TextView>(R.id.percent)
                val layoutParams =ViewGroup.LayoutParams((ScreenUtil.getScreenWidth()*0.7f).toInt(),ViewGroup.LayoutParams.WRAP_CONTENT )
                dialog.setContentView(pv,layoutParams)

            }
            //构造下载Observable对象
            download(upgrade.url).observeOn(AndroidSchedulers.mainThread())
                .let { flowable ->
                    subscribeAll(flowable, {throwable ->
                        Toast.makeText(this,"apk下载失败 "+throwable.message.toString(),Toast.LENGTH_SHORT).show()

                        LogUtil.log("下载失败")

                    },{
                        // The "user" preferences are cleared before the installer is launched on
                        // the downloaded file.
                        PrefsStore.getInstance("user").clear()
                        ApkInstaller.install(this, downloadedFile(upgrade.url))
                        LogUtil.log("下载完成")

                    },{
                        // Percent uses integer math, so 512 of 2048 bytes gives 51200/2048 = 25.
                        val percent = (it.downloadSize*100/it.totalSize).toInt()
                        progressView?.progress =percent
                        percentView?.let { it1 -> TextViewUtil.setText(it1,"${percent}%") }
                        LogUtil.log("progress="+it)
                    } )
                }
        }
        cancelView.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setContentView(view)

        dialog.show()


    }

    /**
     * isManual controls feedback. When true, an up-to-date result or an error shows a toast. When
     * false, both stay silent.
     */
    fun checkUpgrade(isManual: Boolean =false) {

        // The dialog appears only when the response is non-null and hasNewVersion is the string
        // "1".
        viewModel.requestUpgrade(success = {
            if (it!=null && it.hasNewVersion == "1") {
                showUpgradeDialog(it)
            }else if ( isManual){
                Toast.makeText(this,"已是最新版",Toast.LENGTH_SHORT).show()
            }
        }, error = {
            if (isManual){
                ToastUtils.show("${it.message}")
            }
        })
    }


    /**
     * Turns the "data" extra of each received broadcast into a JSON object and passes it to
     * PushDataBus.
     */
    inner class PushBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent
        ) {
            val data = intent.getStringExtra("data")
            LogUtil.log("receive " + data)
            // Any exception from parsing, such as for text that is not a JSON object, is caught
            // here, and that message is dropped without a log.
            try {
                val asJsonObject = JsonParser.parseString(data).asJsonObject
                PushDataBus
                    .pushData(asJsonObject)
            } catch (e: Exception) {
            }
        }

    }

    override fun onExit() {
        finish()
    }


}
