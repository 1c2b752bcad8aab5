/*
 * Checks that a trackable page sends exactly one page-view report when it is left, carrying its
 * title, class name and time on screen, and that a page with tracking off sends none.
 */
package com.zd.partnerapp.ui.main.base

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.zd.corelibrary.base.NoViewModel
import com.zd.partnerapp.R
import com.zd.partnerapp.ui.MainTestSupport.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseTrackFragmentTest {

    /** a page that turns tracking on or leaves it off */
    class Page : BaseTrackFragment<NoViewModel>() {
        /**
         * Read by isTrackable, and set before the page is added.
         */
        var trackable = false
        override fun getLayoutId() = R.layout.fragment_kd
        override fun isTrackable() = trackable
        override fun getPageTitle() = "今日发车"
    }

    /** shows the page for at least 50 ms, leaves it, and answers the page-time reports that reached analytics */
    private fun reportsOnLeaving(trackable: Boolean): List<String> {
        val calls = SensorsDataAPI.sharedInstance().calls
        // Cleared so that only this run's reports are counted.
        calls.clear()
        val host = Robolectric.buildActivity(Host::class.java).setup()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, Page().also { it.trackable = trackable })
            .commitNow()
        // Keeps the page on screen for at least 50 ms, the lower bound the duration check relies
        // on.
        Thread.sleep(50)
        // Pausing the host is what leaves the page here.
        host.pause()
        return calls.filter { it.startsWith("trackViewScreen") }
    }

    @Test
    fun aTrackablePageReportsItsTimeWhenLeftAndOthersNothing() {
        val report = reportsOnLeaving(true).single()
        // The properties JSON starts at the report's first brace.
        val properties = JSONObject(report.substring(report.indexOf('{')))
        assertEquals("今日发车", properties.getString("\$title"))
        // The screen name is the page's canonical class name.
        assertEquals(Page::class.java.canonicalName, properties.getString("\$screen_name"))
        assertTrue(properties.getLong("event_duration") >= 50)
        assertTrue(reportsOnLeaving(false).isEmpty())
    }
}
