/*
 * Times each visible period of a fragment and reports it as a screen view when the fragment
 * pauses. onResume stamps the start time, and onPause sends the elapsed milliseconds along with
 * the title and class name. Subclasses opt in by overriding isTrackable.
 */
package com.zd.partnerapp.ui.main.base

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.util.SensorsDataUtils
import com.zd.corelibrary.base.BaseFragment
import com.zd.corelibrary.base.BaseViewModel
import org.json.JSONObject

/**
 * 统计fragment的基类，主要是注册fragment的页面打开结束时间
 * 通过isTrackable函数，可以定制需要统计的fragment
 * 默认为false，表示不会被统计
 * getPageTitle函数可以控制fragment的页面标题
 */
abstract class BaseTrackFragment<VM : BaseViewModel> : BaseFragment<VM>() {

    private var pageStartTime: Long = 0


    override fun onResume() {
        super.onResume()
        if (isTrackable()) {
            pageStartTime = System.currentTimeMillis()
        }
    }

    override fun onPause() {
        super.onPause()
        if (isTrackable()) {
            // Measured from the last onResume. For example, resuming at 1000 and pausing at 4500
            // gives 3500 ms.
            val duration = System.currentTimeMillis() - pageStartTime
            try {
                val screenName = this.javaClass.canonicalName
                SensorsDataAPI.sharedInstance().trackViewScreen(SensorsDataUtils.getScreenUrl(this),
                    JSONObject().apply {
                        put("\$title", getPageTitle())
                        put("\$screen_name", screenName)
                        put("event_duration", duration)
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    open fun isTrackable(): Boolean {
        return false
    }

    open fun getPageTitle(): String {
        return ""
    }
}
