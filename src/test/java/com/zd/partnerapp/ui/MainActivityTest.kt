/*
 * Drives MainActivity under Robolectric, with a fresh BackendStub started for each test and
 * stopped after it. The tests cover tab and pager syncing, recreation, double back to exit, a
 * refused permission, the forced and optional upgrade dialogs, and push relaying. Each test
 * launches Main through launchMain, which saves user 10001 and by default grants the permissions,
 * so the upgrade check starts during launch. Asynchronous results are awaited with waitUntil,
 * which keeps idling the main looper until its condition holds or 15 seconds pass.
 */
package com.zd.partnerapp.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.igexin.sdk.PushManager
import com.zd.partnerapp.R
import com.zd.partnerapp.ui.MainTestSupport.launchMain
import com.zd.partnerapp.ui.MainTestSupport.waitUntil
import com.zd.partnerapp.ui.main.MainFragment
import com.zd.partnerapp.ui.main.mine.MineFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub
import unnamed.PushDataBus
import unnamed.downloadedFile

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Assigned in setUp and stopped in tearDown. The upgrade tests set its version fields before
     * launching Main, and those fields decide which dialog appears.
     */
    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        stub = MainTestSupport.startStub()
    }

    @After
    fun tearDown() = stub.stop()

    @Test
    fun pagerAndBottomBarStayInStep() {
        val main = launchMain()
        val pager = main.findViewById<ViewPager>(R.id.vpMain)
        val nav = main.findViewById<BottomNavigationView>(R.id.navView)
        val tabs = listOf(R.id.homeFragment, R.id.dailyFragment, R.id.toolFragment, R.id.mineFragment)
        assertEquals(4, pager.adapter!!.count)
        assertTrue((pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(3) is MineFragment)
        // Selecting each tab in order must move the pager to the matching index, for example
        // mineFragment to page 3. The loop below checks the other direction, walking pages 2, 1
        // and 0 so that each new page differs from the one already selected.
        tabs.forEachIndexed { page, tab -> nav.selectedItemId = tab; assertEquals(page, pager.currentItem) }
        for (page in 2 downTo 0) {
            pager.currentItem = page
            assertEquals(tabs[page], nav.selectedItemId)
        }
    }

    @Test
    fun recreatedMainFindsItsFourPagesAgain() {
        launchMain()
        // A second Main is built and recreated, so its fragments come back from saved state. The
        // MainFragment under the nav host must then hold exactly four child pages.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().recreate()
        val host = controller.get().supportFragmentManager.findFragmentById(R.id.content)!!
        val main = host.childFragmentManager.fragments.single() as MainFragment
        assertEquals(4, main.childFragmentManager.fragments.size)
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        val main = launchMain()
        // The first press only shows the toast and keeps Main open. The second press comes with no
        // clock advance, so it falls inside the two-second window and finishes Main.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aRefusedPermissionClosesMain() {
        val main = launchMain(grant = false)
        val asked = shadowOf(main).lastRequestedPermission
        val answers = IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        // Only the first answer is a denial and all the others are grants, yet Main must still
        // finish, so a single refusal is enough.
        answers[0] = PackageManager.PERMISSION_DENIED
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers)
        assertTrue(main.isFinishing)
    }

    /**
     * Shared start of the upgrade tests: it launches Main, idles until the latest dialog is
     * showing, and checks that the dialog's content list has three rows before returning it.
     */
    private fun upgradeDialog(): android.app.Dialog {
        launchMain()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(3, dialog.findViewById<LinearLayout>(R.id.ll_content).childCount)
        return dialog
    }

    /**
     * Peeks at the next started activity without consuming it, and counts it only when its action
     * is ACTION_VIEW. The upgrade tests use this to see the downloaded package being opened.
     */
    private fun installed(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
        ?.takeIf { it.action == Intent.ACTION_VIEW }

    @Test
    fun forcedUpgradeHidesCancelAndShowsDownloadProgress() {
        stub.latestVersion = "9.9.0"
        // Setting minSupportedVersion as well as latestVersion gives the forced dialog. In it,
        // cancel is gone and ok downloads inside the dialog until the bar reads 100 and the view
        // intent for the apk starts.
        stub.minSupportedVersion = "9.0.0"
        val dialog = upgradeDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.cancel).visibility)
        dialog.findViewById<View>(R.id.ok).performClick()
        waitUntil { installed() != null }
        assertEquals(100, dialog.findViewById<ProgressBar>(R.id.progress).progress)
        assertEquals("100%", dialog.findViewById<TextView>(R.id.percent).text.toString())
        assertEquals("application/vnd.android.package-archive", installed()!!.type)
        // The file that downloadedFile gives for the download URL must be non-empty, showing the
        // stub served the apk's bytes.
        assertTrue(downloadedFile(stub.baseUrl() + "download/partnerapp-9.9.0.apk").length() > 0)
    }

    @Test
    fun optionalUpgradeKeepsCancelAndDownloadsInBackground() {
        // Only latestVersion is raised, so the dialog keeps cancel. Tapping ok closes the dialog
        // and shows a toast, and the download still ends in the view intent.
        stub.latestVersion = "9.9.0"
        val dialog = upgradeDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.cancel).visibility)
        dialog.findViewById<View>(R.id.ok).performClick()
        assertEquals("后台下载中", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
        waitUntil { installed() != null }
    }

    @Test
    fun pushPayloadIsRelayedIntoPushBusAndAliasIsBound() {
        val received = mutableListOf<JsonObject>()
        // Subscribing before launch means no relayed payload is missed. Disposing after the looper
        // idles leaves the list holding only what this one delivery produced.
        val subscription = PushDataBus.observePushData().subscribe { received += it }
        val main = launchMain()
        // launchMain saved user 10001, so that employee ID is bound as the push alias during
        // launch.
        assertEquals("10001", PushManager.getInstance().alias)
        // deliver hands the JSON bytes to Main as a push payload. Idling the looper lets the relay
        // run before the single received object is checked.
        assertTrue(PushManager.getInstance().deliver(main, """{"topic":"trip_plan_changed"}""".toByteArray()))
        shadowOf(Looper.getMainLooper()).idle()
        subscription.dispose()
        assertEquals("trip_plan_changed", received.single()["topic"].asString)
    }
}
