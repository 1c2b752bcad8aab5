/*
 * Application entry point that, on creation, stores itself in a static field and then sets up, in
 * order, push messaging, the default pull-to-refresh header and footer, the GsManager SDK and
 * Sensors Analytics tracking. It also supplies the CameraX configuration as a
 * CameraXConfig.Provider. The init methods are run only from onCreate here. The analytics setup
 * starts the SDK with its options first, and only then adjusts the shared instance.
 */
package com.zd.partnerapp

import android.annotation.SuppressLint

import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig

import com.getui.gs.ias.core.GsConfig
import com.getui.gs.sdk.GsManager
import com.igexin.sdk.PushManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.zd.corelibrary.base.BaseApplication
import com.zd.partnerapp.moudle.push.GetuiPushService
import com.zd.partnerapp.moudle.push.PushIntentService
import com.zd.partnerapp.ui.MainActivity
import com.zd.partnerapp.ui.account.AccountActivity
import com.zd.partnerapp.ui.main.daily.DailyFragment
import com.zd.partnerapp.ui.main.home.HomeFragment
import com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.KaoqinFragment
import com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.attention.AttentionFragment
import com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.incheck.IncheckFragment
import com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.oath.OathFragment
import com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.outcheck.OutcheckFragment
import com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.pvmoney.PvMoneyFragment
import com.zd.partnerapp.ui.main.rolepage.busman.daily.ludan.LuFragment
import com.zd.partnerapp.ui.main.rolepage.busman.daily.wenban.BanFragment
import com.zd.partnerapp.ui.main.tool.ToolFragment
import com.zd.partnerapp.ui.splash.SplashActivity

open class App : BaseApplication(), CameraXConfig.Provider {

  companion object {
    /**
     * Set in onCreate; as a lateinit field it throws if read before then.
     */
    lateinit var appContext: App
  }

  fun initPush() {
    // Starts the Getui push SDK with GetuiPushService, then registers PushIntentService to receive
    // its messages, both against the application context.
    PushManager.getInstance().initialize(this.applicationContext, GetuiPushService::class.java);

    PushManager.getInstance().registerPushIntentService(this.applicationContext, PushIntentService::class.java)
  }

  /**
   * These static setters make every SmartRefreshLayout created afterwards use the classic header
   * and footer by default.
   */
  fun initRefreshLayout(){
    //设置全局的Header构建器
    SmartRefreshLayout.setDefaultRefreshHeaderCreator(ClassicsHeaderCreator())
    //设置全局的Footer构建器
    SmartRefreshLayout.setDefaultRefreshFooterCreator(ClassicsFooterCreator())

  }

  fun initGsManager(){
    GsManager.getInstance().init(this)
    GsConfig.setDebugEnable(false)
  }

  fun initSensorsData(){
    var  SA_SERVER_URL = "http://203.0.113.10:9002/ServerCommon/v1/behaviour/PAtoBigData"
    // The cache limit evaluates to 1 * 1024 * 1024 = 1,048,576 bytes, or 1 MiB.
    val sensorsSource = SAConfigOptions(SA_SERVER_URL)
      //最大缓存量
      .setMaxCacheSize(1 * 1024 * 1024.toLong())
    SensorsDataAPI.startWithConfigOptions(this, sensorsSource)

    // The interval is 60 * 60 * 1000 = 3,600,000 ms, one hour; the next line sets the bulk size to
    // 30 events.
    SensorsDataAPI.sharedInstance().setFlushInterval(60 * 60 * 1000)
    SensorsDataAPI.sharedInstance().setFlushBulkSize(30)

    // Only start, end and screen-view events are auto-tracked; other auto-track types stay off.
    val eventList: MutableList<SensorsDataAPI.AutoTrackEventType> = ArrayList()
    eventList.add(SensorsDataAPI.AutoTrackEventType.APP_START)
    eventList.add(SensorsDataAPI.AutoTrackEventType.APP_END)
    eventList.add(SensorsDataAPI.AutoTrackEventType.APP_VIEW_SCREEN)
    //开启启动、退出、页面浏览事件的全埋点采集
    SensorsDataAPI.sharedInstance(this).enableAutoTrack(eventList);

    // These three activities are kept out of automatic screen-view tracking.
    SensorsDataAPI.sharedInstance().ignoreAutoTrackActivity(SplashActivity::class.java)
    SensorsDataAPI.sharedInstance().ignoreAutoTrackActivity(AccountActivity::class.java)
    SensorsDataAPI.sharedInstance().ignoreAutoTrackActivity(MainActivity::class.java)

    // 打开自动追踪，即可自动收集App浏览Fragment的事件
    //注册页面
    val list = ArrayList<Class<*>>()
    list.add(HomeFragment::class.java)
    list.add(DailyFragment::class.java)
    list.add(ToolFragment::class.java)
    list.add(BanFragment::class.java)
    list.add(LuFragment::class.java)
    list.add(KaoqinFragment::class.java)
    list.add(AttentionFragment::class.java)
    list.add(OathFragment::class.java)
    list.add(PvMoneyFragment::class.java)
    list.add(IncheckFragment::class.java)
    list.add(OutcheckFragment::class.java)
    SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen()
    SensorsDataAPI.sharedInstance().enableAutoTrackFragments(list)

    //  开启App异常/崩溃采集
    SensorsDataAPI.sharedInstance().trackAppCrash()
    SensorsDataAPI.sharedInstance().enableLog(false)
  }

  /**
   * CameraX asks the application for its configuration here; the default Camera2 setup is
   * returned.
   */
  override fun getCameraXConfig(): CameraXConfig {
    return Camera2Config.defaultConfig()
  }

  @SuppressLint("MissingPermission")
  override fun onCreate() {
    super.onCreate()
    // Assigned before the init calls run, so appContext is already set while they execute.
    appContext = this
    initPush() //推送
    initRefreshLayout()
    initGsManager()
    initSensorsData()
  }
}
