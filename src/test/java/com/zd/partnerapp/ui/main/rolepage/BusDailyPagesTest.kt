/*
 * Enters the main navigation graph directly at each bus daily page and checks dates, lists,
 * attendance steps and submits against a local backend. open saves the user, adds a
 * NavHostFragment as the primary navigation fragment and swaps the graph's start destination, so
 * each test starts on the page under test. The helpers then read views from whichever fragment is
 * the current destination. Expected values are fetched from the same backend through ApiClient.
 * Tests that stop the backend restart it into stub, so tearDown stops the live one.
 */
package com.zd.partnerapp.ui.main.rolepage

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zd.partnerapp.R
import com.zd.partnerapp.ui.MainTestSupport.Host
import com.zd.partnerapp.ui.MainTestSupport
import com.zd.partnerapp.ui.MainTestSupport.waitUntil
import com.zd.partnerapp.ui.main.rolepage.busman.daily.datepicker.DateFragment
import com.zd.partnerapp.widget.MultiStateView
import com.zd.partnerapp.widget.MultiStateView.ViewState
import com.zd.partnerapp.widget.VerticalCalendarView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub
import unnamed.ApiClient
import unnamed.ApiRequest
import unnamed.CheckListAdapter
import unnamed.UserManager
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar

/**
 * Pins the screen to 360 by 800 dp, so layouts, and which list rows are laid out, stay the same
 * from run to run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class BusDailyPagesTest {
    private lateinit var stub: BackendStub
    /**
     * navHost and nav are set by open, and the view helpers below need open to have run.
     */
    private lateinit var navHost: NavHostFragment
    private lateinit var nav: NavController

    @Before
    fun setUp() {
        stub = MainTestSupport.startStub()
    }

    /**
     * Stops whichever backend stub currently holds, including one that a test restarted.
     */
    @After
    fun tearDown() = stub.stop()

    /** the main graph entered at one of the daily pages, for a saved user */
    private fun open(destination: Int, id: String = "10001") {
        // The user is saved before the host and its pages are built.
        UserManager.saveUser(MainTestSupport.user(id))
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        navHost = NavHostFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, navHost)
            .setPrimaryNavigationFragment(navHost).commitNow()
        nav = navHost.navController
        // The start destination is replaced before the graph is set, so navigation opens directly
        // on the page under test with nothing before it on the back stack.
        nav.graph = nav.navInflater.inflate(R.xml.nav_main).apply { setStartDestination(destination) }
        // Lets the first destination's fragment be created.
        idle()
    }

    /**
     * Advances the main looper's clock by 50 ms, running whatever falls due, such as posted
     * navigation.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Throws if no page is current or if that page's view is gone.
     */
    private fun <T : View> find(id: Int): T = navHost.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById(id)
    /**
     * Idles after the click so that navigation and any posted work it starts take effect.
     */
    private fun click(id: Int) = find<View>(id).performClick().also { idle() }
    private fun state() = find<MultiStateView>(R.id.stateView).viewState
    /**
     * Waits for the state view to leave LOADING, whether into content or into an error.
     */
    private fun loaded() = waitUntil { state() != ViewState.LOADING }
    /**
     * True only once the destination has changed, its page has a view, and the primary fragment is
     * of the destination's class, so the page being left cannot satisfy it.
     */
    private fun at(destination: Int) = waitUntil {
        val page = navHost.childFragmentManager.primaryNavigationFragment
        nav.currentDestination?.id == destination && page?.view != null &&
            page.javaClass.name == (nav.currentDestination as FragmentNavigator.Destination).className
    }
    /**
     * Formats dates the way the API calls below take them, in the default zone.
     */
    private fun day(c: Calendar) = SimpleDateFormat("yyyy-MM-dd").format(c.time)
    /**
     * null while the row at position i is not laid out.
     */
    private fun row(i: Int) = find<RecyclerView>(R.id.rvKq).findViewHolderForAdapterPosition(i)?.itemView
    /**
     * One flag per attendance row, 0 to 5. A flag is true when the row's done icon has a positive
     * intrinsic width; a missing row, view or drawable counts as -1 and so gives false.
     */
    private fun ticks() = (0..5).map { row(it)?.findViewById<ImageView>(R.id.ivIsOver)?.drawable?.intrinsicWidth ?: -1 > 0 }

    @Test
    fun busPageEntriesOpenShiftPlansTripRecordsAndAttendance() {
        // Uses the real main screen rather than open, so the entries are reached the way a user
        // reaches them.
        val main = MainTestSupport.launchMain()
        // Page 1 of the main pager holds the bus page with the three entries.
        main.findViewById<ViewPager>(R.id.vpMain).currentItem = 1
        waitUntil { main.findViewById<View>(R.id.ivWenban) != null }
        val nav = Navigation.findNavController(main.findViewById(R.id.ivWenban))
        for ((entry, page) in listOf(R.id.ivWenban to R.id.daily_ban_fragment, R.id.ivLudan to R.id.daily_lu_fragment,
                R.id.ivKaoqin to R.id.daily_kaoqin_fragment)) {
            main.findViewById<View>(entry).performClick()
            waitUntil { nav.currentDestination?.id == page }
            nav.popBackStack()
            // Popping back rebuilds the bus page, so each round waits for its entry view to exist
            // again before the next click.
            waitUntil { main.findViewById<View>(entry) != null }
        }
    }

    @Test
    fun shiftPlansGoForwardAndBackButNeverBeforeToday() {
        open(R.id.daily_ban_fragment)
        loaded()
        // The expected number of plans for a day, fetched straight from the API.
        fun plans(c: Calendar) = runBlocking { ApiClient.getInstance().fetchWenBan("10001", day(c)) }.responseBody!!.planList!!.size
        val shown = Calendar.getInstance()
        // The page opens on today, so going back is disabled.
        assertFalse(find<TextView>(R.id.tvLast).isEnabled)
        assertEquals(plans(shown), find<RecyclerView>(R.id.rvWenban).adapter!!.itemCount)
        // a second day asked before the first answers cancels it, and the cancel is no error
        find<View>(R.id.tvNext).performClick()
        // The first tap was not idled, so its request is still open when this second one is sent.
        click(R.id.tvNext)
        loaded()
        // After two taps forward, the page shows the day after tomorrow.
        shown.add(Calendar.DAY_OF_YEAR, 2)
        assertEquals(ViewState.CONTENT, state())
        assertTrue(find<TextView>(R.id.tvDate).text.startsWith(SimpleDateFormat("MM月dd日").format(shown.time)))
        assertEquals(plans(shown), find<RecyclerView>(R.id.rvWenban).adapter!!.itemCount)
        assertTrue(find<TextView>(R.id.tvLast).isEnabled)
        // Back one day, to tomorrow.
        click(R.id.tvLast)
        stub.stop()
        click(R.id.tvLast)
        waitUntil { state() == ViewState.ERROR }
        // The page moved to today even though the load failed, so going back is disabled again.
        assertFalse(find<TextView>(R.id.tvLast).isEnabled)
        // Restarted into stub so that tearDown stops it, and the retry then loads today.
        stub = MainTestSupport.startStub()
        find<MultiStateView>(R.id.stateView).getView(ViewState.ERROR)!!.findViewById<View>(R.id.retry_button).performClick()
        waitUntil { state() == ViewState.CONTENT }
    }

    @Test
    fun tripRecordsHeaderTotalsOperatingAndOtherMileageAndNextStopsAtToday() {
        open(R.id.daily_lu_fragment)
        loaded()
        // Records open on today, and the page cannot move past it.
        assertFalse(find<TextView>(R.id.tvNext).isEnabled)
        // Moves to yesterday.
        click(R.id.tvLast)
        loaded()
        assertTrue(find<TextView>(R.id.tvNext).isEnabled)
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        val trips = runBlocking { ApiClient.getInstance().fetchDriverRecord("10001", day(yesterday)) }.responseBody!!.tangciList!!
        // Sums kilometres for status 1 when operating is true, or for every other status when
        // false. Each value is made into a BigDecimal from its string, so 0.1 + 0.2 sums to 0.3,
        // not 0.30000000000000004.
        fun km(operating: Boolean) = trips.filter { (it.status == 1) == operating }
            .fold(BigDecimal.ZERO) { sum, t -> sum + BigDecimal(t.singalKilometer.toString()) }
        val rv = find<RecyclerView>(R.id.rvLudan)
        // Position 0 is the totals header, followed by one row per trip.
        assertEquals(trips.size + 1, rv.adapter!!.itemCount)
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        val header = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(km(true).toDouble().toString(), header.findViewById<TextView>(R.id.tv_yy).text)
        assertEquals(km(false).toDouble().toString(), header.findViewById<TextView>(R.id.tv_fyy).text)
        assertEquals((km(true) + km(false)).toDouble().toString(), header.findViewById<TextView>(R.id.tv_total).text)
    }

    @Test
    fun datePickerEnablesConfirmOnAChoiceAndHandsTheDayBack() {
        open(R.id.daily_ban_fragment)
        loaded()
        // Tapping the date opens the date picker destination.
        click(R.id.llDate)
        at(R.id.daily_date_fragment)
        val calendar = find<VerticalCalendarView>(R.id.calendar)
        fun todayCell(): View {
            val first = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
            // Today's grid position: the blank cells before the 1st, counted from Sunday as
            // DAY_OF_WEEK − 1, plus the day of the month − 1. If the month starts on a Wednesday
            // (4) and today is the 10th, the index is 3 + 9 = 12.
            val index = first.get(Calendar.DAY_OF_WEEK) - 1 + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1
            // Position 0 of the calendar's list is taken as the current month, with its own day
            // grid.
            val days = calendar.recyclerView!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rv_days)
            return days.findViewHolderForAdapterPosition(index)!!.itemView
        }
        assertFalse(find<TextView>(R.id.tvConfirm).isEnabled)
        todayCell().performClick().also { idle() }
        assertTrue(find<TextView>(R.id.tvConfirm).isEnabled)
        // Tapping the chosen day again clears the choice and disables confirm.
        todayCell().performClick().also { idle() }
        assertFalse(find<TextView>(R.id.tvConfirm).isEnabled)
        // the 15th of next month
        val month = 1
        val next = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, month) }
        // month is the calendar's group for next month, and the child index (blank cells + 14)
        // picks the 15th, counted as in todayCell.
        calendar.onChildClick(month, next.get(Calendar.DAY_OF_WEEK) - 1 + 14)
        click(R.id.tvConfirm)
        at(R.id.daily_ban_fragment)
        loaded()
        next.set(Calendar.DAY_OF_MONTH, 15)
        assertTrue(find<TextView>(R.id.tvDate).text.startsWith(SimpleDateFormat("MM月dd日").format(next.time)))
        // A day after today enables going back.
        assertTrue(find<TextView>(R.id.tvLast).isEnabled)
        // The picker's static args hold nothing once the day has been handed back.
        assertNull(DateFragment.args)
    }

    @Test
    fun attendanceTicksFollowTheServerAndTheLastRowSignsOut() {
        // Confirming the oath through the API first marks row 1 done on the server before the page
        // loads.
        runBlocking { ApiClient.getInstance().confirmOath(ApiRequest(JsonObject().apply { addProperty("employeeNo", "10001") })) }
        open(R.id.daily_kaoqin_fragment)
        waitUntil { ticks()[1] }
        // Only the oath row is ticked, as the server reports.
        assertEquals(listOf(false, true, false, false, false, false), ticks())
        // Row 5 signs out from the list itself and then gets ticked.
        row(5)!!.performClick()
        waitUntil { ticks()[5] }
        assertEquals("签退成功", ShadowToast.getTextOfLatestToast())
        // Rows 0 to 4, in this order, each open their own page, and popping returns to the list.
        listOf(R.id.lock_attendance_fragment, R.id.oath_fragment, R.id.private_money_fragment, R.id.photo_bus_circuit_fragment,
            R.id.audio_bus_circuit_fragment).forEachIndexed { i, page ->
            waitUntil { row(i) != null }
            row(i)!!.performClick()
            at(page)
            nav.popBackStack()
            at(R.id.daily_kaoqin_fragment)
        }
    }

    @Test
    fun attentionUnlocksNextByCountdownAndSubmitsOnTheLastPage() {
        open(R.id.daily_kaoqin_fragment)
        waitUntil { row(0) != null }
        row(0)!!.performClick()
        at(R.id.lock_attendance_fragment)
        loaded()
        val next = find<Button>(R.id.btNext)
        assertEquals("出车叮嘱", find<TextView>(R.id.tvTips).text)
        // A countdown shows as a disabled button whose text ends in " s", after which the button
        // enables. Waiting for the disabled state first stops the previous page's enabled button
        // from passing.
        val countdown = { waitUntil { !next.isEnabled && next.text.endsWith(" s") }; waitUntil { next.isEnabled } }
        // Next moves through two pages, and the third is the last.
        repeat(2) {
            countdown()
            next.performClick()
        }
        countdown()
        assertEquals("服务叮嘱", find<TextView>(R.id.tvTips).text)
        // On the last page the button submits instead of moving on.
        assertEquals("提交", next.text)
        next.performClick()
        at(R.id.daily_kaoqin_fragment)
        assertEquals("已完成", ShadowToast.getTextOfLatestToast())
        waitUntil { ticks()[0] }
    }

    @Test
    fun oathUnlocksAfterThreeSecondsAndPrivateMoneyKeepsTheRangeAndSendsZeroWhenEmpty() {
        open(R.id.daily_kaoqin_fragment)
        waitUntil { row(1) != null }
        row(1)!!.performClick()
        at(R.id.oath_fragment)
        // Submit stays disabled until three seconds of main looper time have passed.
        assertFalse(find<Button>(R.id.btSubmit).isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(find<Button>(R.id.btSubmit).isEnabled)
        click(R.id.btSubmit)
        at(R.id.daily_kaoqin_fragment)
        waitUntil { ticks()[1] }

        row(2)!!.performClick()
        at(R.id.private_money_fragment)
        val money = find<EditText>(R.id.edMoney)
        "123456.789".forEach { money.text.append(it.toString()) }
        // Typed one character at a time, the field keeps at most five digits before the point and
        // two after. Of 123456 the 6 is dropped, the point and 78 are kept, and the final 9 is
        // dropped.
        assertEquals("12345.78", money.text.toString())
        // Clearing leaves the field empty for the submit.
        click(R.id.ivClear)
        click(R.id.btSubmit)
        at(R.id.daily_kaoqin_fragment)
        waitUntil { ticks()[2] }
        // An empty amount reaches the server as 0.00.
        assertEquals("0.00", runBlocking { ApiClient.getInstance().getKqState("10001") }.responseBody!!.privateMoney)
    }

    @Test
    fun departureAndReturnChecksSubmitOnlyTheCheckedItems() {
        open(R.id.daily_kaoqin_fragment)
        // Row 3 opens the departure check with checkType 1, and row 4 the return check with
        // checkType 2.
        for ((i, type, page) in listOf(Triple(3, "1", R.id.photo_bus_circuit_fragment), Triple(4, "2", R.id.audio_bus_circuit_fragment))) {
            waitUntil { row(i) != null }
            row(i)!!.performClick()
            at(page)
            loaded()
            val elv = find<ExpandableListView>(R.id.elv)
            val adapter = elv.expandableListAdapter as CheckListAdapter
            assertEquals(3, adapter.groupCount)
            // Ticks the first item of groups 0 and 1 through views the adapter builds here, and
            // leaves the third group unchecked.
            for (group in 0..1) adapter.getChildView(group, 0, false, null, elv).findViewById<CheckBox>(R.id.cbSub).performClick()
            click(R.id.btSubmit)
            at(R.id.daily_kaoqin_fragment)
            // what the app sent, as its request log shows it
            val log = ShadowLog.getLogsForTag("Request").last { it.msg.contains("api/postCheck") }.msg
            // The JSON starts at the line's first brace, and the body sent sits under requestBody.
            val sent = JsonParser.parseString(log.substring(log.indexOf('{'))).asJsonObject["requestBody"].asJsonObject
            assertEquals(type, sent["checkType"].asString)
            // Only the two ticked items are sent, counted across every group's subList.
            assertEquals(2, sent["checkList"].asJsonArray.sumOf { it.asJsonObject["subList"].asJsonArray.size() })
        }
        waitUntil { ticks()[3] && ticks()[4] }
    }

    @Test
    fun signOutPageSignsOut() {
        // nothing in the app opens this page: the graph's own destination hosts it
        open(R.id.daily_signout_fragment)
        click(R.id.btSignOut)
        waitUntil { ShadowToast.getTextOfLatestToast() == "签退成功" }
    }

    @Test
    fun aCheckWithoutABusShowsTheServersMessageInTheErrorView() {
        // User 30001 has no bus scheduled, so the check page ends in its error state.
        open(R.id.photo_bus_circuit_fragment, "30001")
        waitUntil { state() == ViewState.ERROR }
        // The error view carries the server's message.
        assertEquals("今日无排班车辆", find<MultiStateView>(R.id.stateView).findViewById<TextView>(R.id.tv_error).text)
        // with no list loaded, submit sends no items
        click(R.id.btSubmit)
        // Submitting still gets an answer, shown as a toast that starts with 提交.
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("提交") == true }
    }
}
