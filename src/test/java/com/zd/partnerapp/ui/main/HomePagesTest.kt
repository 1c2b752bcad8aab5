/*
 * Drives the home page, the bus role page and the tool tab inside a plain host activity against a
 * local backend, and checks what they show and what a click, a push message, a scan or a failed
 * load does. Each test first calls show, which saves a user and then builds the host, so the pages
 * read that user as they are built. tearDown relies on the host that show created. waitUntil polls
 * until asynchronous loads land. Tests that stop the backend start a new one into stub, so
 * tearDown stops the one still running.
 */
package com.zd.partnerapp.ui.main

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.king.zxing.CameraScan
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zd.partnerapp.R
import com.zd.partnerapp.ui.MainTestSupport.Host
import com.zd.partnerapp.moudle.net.api.bean.User
import com.zd.partnerapp.ui.MainTestSupport
import com.zd.partnerapp.ui.MainTestSupport.waitUntil
import com.zd.partnerapp.ui.h5.X5WebActivity
import com.zd.partnerapp.ui.main.home.HomeFragment
import com.zd.partnerapp.ui.main.rolepage.busman.home.KadianFragment
import com.zd.partnerapp.ui.main.rolepage.general.tool.CommToolFragment
import com.zd.partnerapp.ui.main.tool.ToolFragment
import com.zd.partnerapp.ui.qr.QrActivity
import com.zd.partnerapp.widget.MultiStateView
import com.zhpan.bannerview.BannerViewPager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub
import unnamed.ApiClient
import unnamed.PushDataBus
import unnamed.UserManager
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class HomePagesTest {
    /**
     * Reassigned when a test restarts the backend, so tearDown stops the one started last.
     */
    private lateinit var stub: BackendStub
    /**
     * Set only by show, yet tearDown reads it unconditionally, so every test must call show or the
     * lateinit access throws.
     */
    private lateinit var hostController: ActivityController<Host>
    /**
     * A getter, so each read returns the activity of the controller that show built most recently.
     */
    private val host get() = hostController.get()

    @Before
    fun setUp() {
        stub = MainTestSupport.startStub()
    }

    @After
    fun tearDown() {
        hostController.pause().stop().destroy()
        stub.stop()
    }

    /** saves the user first (the pages read it when built), then shows the page in a plain activity */
    private fun <F : Fragment> show(id: String, role: Int, page: () -> F): F {
        // The role is written unquoted into the JSON so Gson reads it as a number, while the id
        // stays a string.
        UserManager.saveUser(Gson().fromJson("""{"employeeID":"$id","role":$role}""", User::class.java))
        // setup() takes the host through create, start and resume before the page is added.
        hostController = Robolectric.buildActivity(Host::class.java).setup()
        val fragment = page()
        // commitNow runs the transaction at once, so the fragment's view exists when show returns
        // and find can be used straight away.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun banners(home: HomeFragment) = home.requireView().findViewById<BannerViewPager<*, *>>(R.id.bannerView)
    /**
     * The banner's own ViewPager is taken as its first child, and the cast throws if that layout
     * changes.
     */
    private fun bannerPager(home: HomeFragment) = banners(home).getChildAt(0) as ViewPager

    /**
     * requireView throws while the fragment has no view, so this works only after show has
     * committed the page.
     */
    private fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)

    @Test
    fun homeShowsBannersAndRolePageAndABannerClickOpensItsPage() {
        val home = show("10001", 1) { HomeFragment() }
        val pager = bannerPager(home)
        // Waits for the banner list to arrive and for at least one page to be attached before
        // clicking.
        waitUntil { pager.adapter != null && pager.childCount > 0 }
        // Role 1 puts the Kadian page into the home page's frame_content container.
        assertTrue(home.childFragmentManager.findFragmentById(R.id.frame_content) is KadianFragment)
        pager.getChildAt(0).performClick()
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(X5WebActivity::class.java.name, opened.component?.className)
        // The click must start the web activity with the backend's base URL plus the banner's
        // path.
        assertEquals(stub.baseUrl() + "page/banner_0", opened.getStringExtra("url"))
    }

    /**
     * NATIVE graphics mode makes Robolectric decode and draw real bitmap pixels, which the banner
     * colours are taken from.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bannerColoursBlendWhileScrollingAndTheLastWrapsToTheFirst() {
        val home = show("10001", 1) { HomeFragment() }
        val pager = bannerPager(home)
        // The header strip's solid background colour, or null while it has none.
        fun header() = (home.find<View>(R.id.banner_palette).background as? ColorDrawable)?.color
        waitUntil { pager.adapter != null }
        // The difference between the ViewPager index and the banner index is the ViewPager index
        // of banner 0. For example, a ViewPager at 7 showing banner 1 gives start 6, so shown(2)
        // jumps to 8.
        val start = pager.currentItem - banners(home).currentItem
        fun shown(page: Int): Int? {
            // Jumps without a smooth scroll, so no scroll offset blends the colour being read.
            pager.setCurrentItem(start + page, false)
            return header()
        }
        // each unscrolled page shows its banner's colour once every banner's colour is taken from its image
        var colours = listOf<Int?>()
        // colours is reassigned on each poll, so after the wait it holds the last reading: three
        // non-null, distinct colours.
        waitUntil { colours = listOf(shown(0), shown(1), shown(2)); null !in colours && colours.toSet().size == 3 }
        var offset = 0f
        // Keeps the latest positionOffset reported during the drag, which is the fraction of the
        // way from the current page towards the next.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                offset = positionOffset
            }
        })
        // dragging the last banner blends its colour with the first one's
        pager.beginFakeDrag()
        // After shown(2) the pager rests on the third banner. Dragging left by a quarter of its
        // width moves towards the following page, which is banner 0 again.
        pager.fakeDragBy(-pager.width / 4f)
        assertTrue(offset > 0f)
        // blendARGB gives the first colour at ratio 0 and the second at ratio 1. With an offset of
        // 0.25, the header is three parts the last banner's colour to one part the first's.
        val blended = ColorUtils.blendARGB(colours[2]!!, colours[0]!!, offset)
        assertEquals(blended, header())
        // The view with id status must carry the same blended colour as the header.
        assertEquals(blended, (home.find<View>(R.id.status).background as ColorDrawable).color)
        // Ends the fake drag so the pager leaves its dragging state before teardown.
        pager.endFakeDrag()
    }

    @Test
    fun tripPlanChangedRefreshesHomeWhenShownAndOnlyTheChildWhenHidden() {
        val home = show("10001", 1) { HomeFragment() }
        val pager = bannerPager(home)
        waitUntil { pager.adapter != null }
        // A replaced adapter is the sign that the home page reloaded its banners.
        val firstAdapter = pager.adapter
        PushDataBus.pushData(JsonObject().apply { addProperty("topic", "trip_plan_changed") })
        waitUntil { pager.adapter !== firstAdapter }

        // Hiding home makes the next push take the hidden path.
        host.supportFragmentManager.beginTransaction().hide(home).commitNow()
        val kadian = home.childFragmentManager.findFragmentById(R.id.frame_content) as KadianFragment
        val state = kadian.find<MultiStateView>(R.id.stateView)
        // The child's state is forced to LOADING so that its next change shows the child reloaded
        // on its own.
        state.viewState = MultiStateView.ViewState.LOADING
        val shownAdapter = pager.adapter
        PushDataBus.pushData(JsonObject().apply { addProperty("topic", "trip_plan_changed") })
        waitUntil { state.viewState != MultiStateView.ViewState.LOADING }
        // The same adapter proves that home itself did not reload its banners this time.
        assertSame(shownAdapter, pager.adapter)
    }

    @Test
    fun qrScannedFromHomeIsAuthorisedOnlyForThisAppsCodes() {
        val home = show("10001", 1) { HomeFragment() }
        // One scan round trip: the QR icon asks QrActivity for a result, and that result is fed
        // back to the host.
        fun scan(text: String) {
            home.find<View>(R.id.iv_qr).performClick()
            val asked = shadowOf(host).nextStartedActivityForResult
            assertEquals(QrActivity::class.java.name, asked.intent.component?.className)
            // the camera reads the code, and the QR page answers as zxing-lite's capture page does
            val qr = Robolectric.buildActivity(QrActivity::class.java, asked.intent).setup().get()
            qr.setResult(Activity.RESULT_OK, Intent().putExtra(CameraScan.SCAN_RESULT, text))
            qr.finish()
            // receiveResult hands the finished page's code and data to the host as its activity
            // result.
            shadowOf(host).receiveResult(asked.intent, shadowOf(qr).resultCode, shadowOf(qr).resultIntent)
        }
        // The first use of a code is accepted, and the same code a second time gets the server's
        // 800 failure message.
        scan("https://zd.example/auth?z_type=1&k=key-7")
        waitUntil { ShadowToast.getTextOfLatestToast() == "授权成功" }
        scan("https://zd.example/auth?z_type=1&k=key-7")
        waitUntil { ShadowToast.getTextOfLatestToast() == "授权失败:800\n二维码已失效" }
        // A code of another z_type and text that is not a URL both get the rejection toast by the
        // time scan returns, with no wait.
        for (text in listOf("https://zd.example/auth?z_type=2&k=key-8", "plain text")) {
            // Resetting first keeps the previous toast from passing the check.
            ShadowToast.reset()
            scan(text)
            assertEquals(text, "非智能助手二维码口令", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun kadianShowsThePlansNotYetDepartedFirstAsNowAndRetriesAfterAnError() {
        // the stand-in's plans start about 06:00 and 14:00 local time: at 11:00 the early ones have left
        val zone = TimeZone.getDefault()
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // Minutes to add to the current UTC time to reach 11:00, kept in 0 to 1439 by adding a day
        // before the modulo. At 07:30 UTC: 660 − 450 + 1440 = 1650, and 1650 mod 1440 = 210,
        // giving GMT+03:30. At 20:15 UTC the result is 885, giving GMT+14:45.
        val offset = (11 * 60 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE) + 24 * 60) % (24 * 60)
        // The offset is never negative, so the zone ID always carries a plus sign.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+%02d:%02d".format(offset / 60, offset % 60)))
        try {
            val kadian = show("10001", 1) { KadianFragment() }
            val state = kadian.find<MultiStateView>(R.id.stateView)
            val rv = kadian.find<RecyclerView>(R.id.rvKd)
            // Reads the same plans straight from the API to work out how many rows to expect.
            val all = runBlocking { ApiClient.getInstance().getDriverArrange("10001") }.responseBody!!.planList!!
            // start_timestamp is compared in seconds, and a plan whose start has not passed counts
            // as still to depart.
            val left = all.count { it.start_timestamp >= System.currentTimeMillis() / 1000 }
            // At least one plan has left and at least one has not, so the page's filter is
            // exercised both ways.
            assertTrue(left in 1 until all.size)
            waitUntil { state.viewState == MultiStateView.ViewState.CONTENT && rv.childCount == left }
            val rows = (0 until left).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
            assertEquals(List(left) { "12路晚班" }, rows.map { it.findViewById<TextView>(R.id.tv_kd_line).text.toString() })
            // The first remaining plan gets the now icon and every later one gets the next icon.
            // createdFromResId names the resource each drawable was loaded from.
            assertEquals(listOf(R.drawable.ic_kd_now) + List(left - 1) { R.drawable.ic_kd_next },
                rows.map { shadowOf(it.findViewById<ImageView>(R.id.ivIcon).drawable).createdFromResId })

            // With the backend down, the refresh button in the error view is pressed, and the
            // resulting load must fail.
            stub.stop()
            val date = kadian.find<TextView>(R.id.tvDate)
            state.getView(MultiStateView.ViewState.ERROR)!!.findViewById<Button>(R.id.btnRefresh).performClick()
            waitUntil { state.viewState == MultiStateView.ViewState.ERROR }
            // Index 2 of compoundDrawables is the right-hand drawable, which shows the disabled
            // date icon on error.
            assertEquals(R.drawable.ic_date_dis, shadowOf(date.compoundDrawables[2]).createdFromResId)
            // The new backend goes into stub so tearDown stops it.
            stub = MainTestSupport.startStub()
            state.getView(MultiStateView.ViewState.ERROR)!!.findViewById<Button>(R.id.btnRefresh).performClick()
            waitUntil { state.viewState == MultiStateView.ViewState.CONTENT }
            assertEquals(R.drawable.ic_date, shadowOf(date.compoundDrawables[2]).createdFromResId)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun toolTabShowsToolsTheAppVersionAllowsAndAClickOpensTheTool() {
        // a version part with a suffix counts by its digits: 1.0.0-beta meets 线路调度's 1.0.0
        val app = RuntimeEnvironment.getApplication()
        // Setting the package's versionName before the page is built makes the app read 1.0.0-beta
        // as its version.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0.0-beta"
        // Role 4 shows the tool tab, with its common tool list inside R.id.container.
        val tab = show("30001", 4) { ToolFragment() }
        val tools = tab.childFragmentManager.findFragmentById(R.id.container) as CommToolFragment
        val flex = tools.find<FlexboxLayout>(R.id.flexTool)
        waitUntil { flex.childCount > 0 }
        val titles = (0 until flex.childCount).map { flex.getChildAt(it).findViewById<TextView>(R.id.titleView).text.toString() }
        // 电子工单 needs app version 9.0.0 and stays hidden
        assertEquals(listOf("通讯录", "请假申请", "车辆报修", "安全学习", "线路调度"), titles)
        // The second tile opens the web page for tool_1 under the backend's base URL.
        flex.getChildAt(1).performClick()
        assertEquals(stub.baseUrl() + "page/tool_1", shadowOf(host).nextStartedActivity.getStringExtra("url"))

        stub.stop()
        val state = tools.find<MultiStateView>(R.id.stateView)
        // autoRefresh starts a pull-to-refresh load, which fails because the backend is stopped.
        tools.find<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        waitUntil { state.viewState == MultiStateView.ViewState.ERROR }
        stub = MainTestSupport.startStub()
        state.getView(MultiStateView.ViewState.ERROR)!!.findViewById<Button>(R.id.retry_button).performClick()
        // Exactly five tiles after the retry means the reload replaces the tiles rather than
        // adding to them.
        waitUntil { state.viewState == MultiStateView.ViewState.CONTENT && flex.childCount == 5 }
    }
}
