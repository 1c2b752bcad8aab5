package com.zd.partnerapp.ui.main

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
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
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zd.partnerapp.R
import com.zd.partnerapp.ui.MainTestSupport.Host
import com.zd.partnerapp.moudle.net.api.bean.Banner
import com.zd.partnerapp.moudle.net.api.bean.DriverArrange
import com.zd.partnerapp.moudle.net.api.bean.Plan
import com.zd.partnerapp.moudle.net.api.bean.User
import com.zd.partnerapp.ui.MainTestSupport
import com.zd.partnerapp.ui.h5.X5WebActivity
import com.zd.partnerapp.ui.main.home.HomeFragment
import com.zd.partnerapp.ui.main.rolepage.busman.home.KadianFragment
import com.zd.partnerapp.ui.main.rolepage.general.tool.CommToolFragment
import com.zd.partnerapp.ui.main.tool.ToolFragment
import com.zd.partnerapp.widget.MultiStateView
import com.zhpan.bannerview.BannerViewPager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub
import unnamed.ApiClient
import unnamed.PushDataBus
import unnamed.UserManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomePagesTest {
    private lateinit var stub: BackendStub
    private lateinit var hostController: ActivityController<Host>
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
        UserManager.saveUser(Gson().fromJson("""{"employeeID":"$id","role":$role}""", User::class.java))
        hostController = Robolectric.buildActivity(Host::class.java).setup()
        val fragment = page()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** runs the main looper (and its clock, for animations) until the app's requests have answered */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    private fun bannerPager(home: HomeFragment) =
        home.requireView().findViewById<BannerViewPager<*, *>>(R.id.bannerView).getChildAt(0) as ViewPager

    private fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)

    @Test
    fun homeShowsBannersAndRolePageAndABannerClickOpensItsPage() {
        val home = show("10001", 1) { HomeFragment() }
        val pager = bannerPager(home)
        waitUntil { pager.adapter != null && pager.childCount > 0 }
        assertTrue(home.childFragmentManager.findFragmentById(R.id.frame_content) is KadianFragment)
        pager.getChildAt(0).performClick()
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(X5WebActivity::class.java.name, opened.component?.className)
        assertEquals(stub.baseUrl() + "page/banner_0", opened.getStringExtra("url"))
    }

    @Test
    fun bannerColoursBlendAndTheLastWrapsToTheFirst() {
        val home = show("10001", 1) { HomeFragment() }
        waitUntil { bannerPager(home).adapter != null }
        @Suppress("UNCHECKED_CAST")
        val banners = HomeFragment::class.java.getDeclaredField("banners").apply { isAccessible = true }
            .get(home) as List<Banner>
        val update = HomeFragment::class.java.getDeclaredMethod("updatePalette", Int::class.java, Float::class.java)
            .apply { isAccessible = true }
        val palette = home.find<View>(R.id.banner_palette)
        listOf(0xFF1E88E5.toInt(), 0xFFE53935.toInt(), 0xFF43A047.toInt()).forEachIndexed { i, c -> banners[i].platteColor = c }
        update.invoke(home, 2, 0.25f)
        val blended = ColorUtils.blendARGB(banners[2].platteColor, banners[0].platteColor, 0.25f)
        assertEquals(blended, (palette.background as ColorDrawable).color)
        assertEquals(blended, (home.find<View>(R.id.status).background as ColorDrawable).color)
        // a banner without a colour yet leaves the header as it is
        banners[1].platteColor = 0
        update.invoke(home, 0, 0.5f)
        assertEquals(blended, (palette.background as ColorDrawable).color)
    }

    @Test
    fun tripPlanChangedRefreshesHomeWhenShownAndOnlyTheChildWhenHidden() {
        val home = show("10001", 1) { HomeFragment() }
        val pager = bannerPager(home)
        waitUntil { pager.adapter != null }
        val firstAdapter = pager.adapter
        PushDataBus.pushData(JsonObject().apply { addProperty("topic", "trip_plan_changed") })
        waitUntil { pager.adapter !== firstAdapter }

        host.supportFragmentManager.beginTransaction().hide(home).commitNow()
        val kadian = home.childFragmentManager.findFragmentById(R.id.frame_content) as KadianFragment
        val state = kadian.find<MultiStateView>(R.id.stateView)
        state.viewState = MultiStateView.ViewState.LOADING
        val shownAdapter = pager.adapter
        PushDataBus.pushData(JsonObject().apply { addProperty("topic", "trip_plan_changed") })
        waitUntil { state.viewState != MultiStateView.ViewState.LOADING }
        assertSame(shownAdapter, pager.adapter)
    }

    @Test
    fun qrCodesOfTypeOneWithAKeyAreAuthorisedOthersAreRejected() {
        val home = show("10001", 1) { HomeFragment() }
        fun scan(text: String) = home.onActivityResult(1, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", text))
        scan("https://zd.example/auth?z_type=1&k=key-7")
        waitUntil { ShadowToast.getTextOfLatestToast() == "授权成功" }
        scan("https://zd.example/auth?z_type=1&k=key-7")
        waitUntil { ShadowToast.getTextOfLatestToast() == "授权失败:800\n二维码已失效" }
        for (text in listOf("https://zd.example/auth?z_type=2&k=key-8", "https://zd.example/auth?z_type=1", "plain text")) {
            ShadowToast.reset()
            scan(text)
            assertEquals(text, "非智能助手二维码口令", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun kadianShowsTheServersPlansNotYetDepartedAndRetriesAfterAnError() {
        val kadian = show("10001", 1) { KadianFragment() }
        val state = kadian.find<MultiStateView>(R.id.stateView)
        waitUntil { state.viewState != MultiStateView.ViewState.LOADING }
        val now = System.currentTimeMillis() / 1000
        val expected = runBlocking { ApiClient.getInstance().getDriverArrange("10001") }.responseBody!!.planList!!
            .filter { it.start_timestamp >= now }
        val rv = kadian.find<RecyclerView>(R.id.rvKd)
        assertEquals(expected.size, rv.adapter!!.itemCount)
        assertEquals(if (expected.isEmpty()) MultiStateView.ViewState.EMPTY else MultiStateView.ViewState.CONTENT, state.viewState)

        stub.stop()
        val date = kadian.find<TextView>(R.id.tvDate)
        state.getView(MultiStateView.ViewState.ERROR)!!.findViewById<Button>(R.id.btnRefresh).performClick()
        waitUntil { state.viewState == MultiStateView.ViewState.ERROR }
        assertEquals(R.drawable.ic_date_dis, shadowOf(date.compoundDrawables[2]).createdFromResId)
        stub = MainTestSupport.startStub()
        state.getView(MultiStateView.ViewState.ERROR)!!.findViewById<Button>(R.id.btnRefresh).performClick()
        waitUntil { state.viewState != MultiStateView.ViewState.LOADING && state.viewState != MultiStateView.ViewState.ERROR }
        assertEquals(R.drawable.ic_date, shadowOf(date.compoundDrawables[2]).createdFromResId)
    }

    @Test
    fun kadianDropsDepartedPlansAndMarksTheFirstNow() {
        // on its own, so that its one load has answered before the plans are set (Home loads its child a second time)
        val kadian = show("10001", 1) { KadianFragment() }
        waitUntil { kadian.find<MultiStateView>(R.id.stateView).viewState != MultiStateView.ViewState.LOADING }
        val now = System.currentTimeMillis() / 1000
        fun plan(start: Long, line: String) = Plan("B站", "1", "沪A1", "早班", line, "08:00", start, 40, "A站")
        KadianFragment::class.java.getDeclaredField("driverArrange").apply { isAccessible = true }
            .set(kadian, DriverArrange(listOf(plan(now - 60, "1"), plan(now + 600, "2"), plan(now + 1200, "3"))))
        KadianFragment::class.java.getDeclaredMethod("refreshPlans").apply { isAccessible = true }.invoke(kadian)
        val rv = kadian.find<RecyclerView>(R.id.rvKd)
        waitUntil { rv.childCount == 2 }
        val rows = (0..1).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("2路早班", "3路早班"), rows.map { it.findViewById<TextView>(R.id.tv_kd_line).text.toString() })
        assertEquals(listOf(R.drawable.ic_kd_now, R.drawable.ic_kd_next),
            rows.map { shadowOf(it.findViewById<ImageView>(R.id.ivIcon).drawable).createdFromResId })
    }

    @Test
    fun toolTabShowsToolsTheAppVersionAllowsAndAClickOpensTheTool() {
        val tab = show("30001", 4) { ToolFragment() }
        val tools = tab.childFragmentManager.findFragmentById(R.id.container) as CommToolFragment
        val flex = tools.find<FlexboxLayout>(R.id.flexTool)
        waitUntil { flex.childCount > 0 }
        val titles = (0 until flex.childCount).map { flex.getChildAt(it).findViewById<TextView>(R.id.titleView).text.toString() }
        assertEquals(listOf("通讯录", "请假申请", "车辆报修", "安全学习", "线路调度"), titles)
        flex.getChildAt(1).performClick()
        assertEquals(stub.baseUrl() + "page/tool_1", shadowOf(host).nextStartedActivity.getStringExtra("url"))

        stub.stop()
        val state = tools.find<MultiStateView>(R.id.stateView)
        tools.find<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        waitUntil { state.viewState == MultiStateView.ViewState.ERROR }
        stub = MainTestSupport.startStub()
        state.getView(MultiStateView.ViewState.ERROR)!!.findViewById<Button>(R.id.retry_button).performClick()
        waitUntil { state.viewState == MultiStateView.ViewState.CONTENT && flex.childCount == 5 }
    }

    @Test
    fun minimumVersionIsComparedPartByPartOverTheCommonParts() {
        // the app is 1.0.0 (manifest versionName)
        val tools = show("30001", 4) { CommToolFragment() }
        val allowed = CommToolFragment::class.java.getDeclaredMethod("isVersionAllowed", String::class.java)
            .apply { isAccessible = true }
        fun ok(min: String?) = allowed.invoke(tools, min) as Boolean
        assertTrue(ok(null) && ok("") && ok("1.0.0") && ok("0.9.9") && ok("1") && ok("1.0.0.7"))
        assertFalse(ok("1.0.1") || ok("1.1") || ok("2"))
    }
}
