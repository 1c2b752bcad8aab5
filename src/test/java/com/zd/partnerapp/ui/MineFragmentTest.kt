/*
 * Exercises the fourth page of Main, MineFragment, and the pages its rows open. The BackendStub's
 * latest version is set to the app's own in setUp, so no update is offered unless a test raises
 * the version. mine() launches Main, moves the pager to page 3 and finds the MineFragment among
 * the children of the nav host's first fragment. open() clicks a row and returns the page the nav
 * host then shows as primary. Logout counts as AccountActivity being started while UserManager
 * holds no user.
 */
package com.zd.partnerapp.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager.widget.ViewPager
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.zd.partnerapp.R
import com.zd.partnerapp.ui.MainTestSupport.launchMain
import com.zd.partnerapp.ui.MainTestSupport.waitUntil
import com.zd.partnerapp.ui.account.AccountActivity
import com.zd.partnerapp.ui.h5.X5WebActivity
import com.zd.partnerapp.ui.main.mine.MineFragment
import com.zd.partnerapp.ui.main.mine.resetphone.ResetPhoneFragment
import com.zd.partnerapp.ui.main.mine.resetpwd.ResetPwdFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub
import unnamed.AppInfo
import unnamed.UserManager

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    private lateinit var stub: BackendStub
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        stub = MainTestSupport.startStub()
        // With the two versions equal, no update is offered; tests that want the update dot raise
        // the version before calling mine().
        stub.latestVersion = AppInfo.versionName()
    }

    @After
    fun tearDown() = stub.stop()

    private fun host() = main.supportFragmentManager.findFragmentById(R.id.content) as NavHostFragment

    private fun mine(): View {
        main = launchMain()
        main.findViewById<ViewPager>(R.id.vpMain).currentItem = 3
        // Searches the children of the nav host's first fragment and picks the MineFragment by
        // type rather than by index.
        return host().childFragmentManager.fragments[0].childFragmentManager.fragments
            .first { it is MineFragment }.requireView()
    }

    /**
     * Reified, so the cast to F checks the type of the page navigated to. Idling first lets the
     * navigation run before primaryNavigationFragment is read.
     */
    private inline fun <reified F : Fragment> open(row: Int): View {
        mine().findViewById<View>(row).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return (host().childFragmentManager.primaryNavigationFragment as F).requireView()
    }

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Peeks at the next started activity without consuming it, and requires both that it is
     * AccountActivity and that the saved user has been cleared.
     */
    private fun loggedOut() = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
        ?.component?.className == AccountActivity::class.java.name && UserManager.getUser() == null

    @Test
    fun showsVersionUpdateDotAndHelpPage() {
        stub.latestVersion = "9.9.0"
        val mine = mine()
        assertEquals(AppInfo.versionName(), mine.findViewById<TextView>(R.id.tvVersion).text.toString())
        // The right-hand compound drawable on the update row appears only after the version check
        // answers, so the test waits for it.
        waitUntil { mine.findViewById<TextView>(R.id.tvUpdate).compoundDrawables[2] != null }
        mine.findViewById<View>(R.id.flHelp).performClick()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(X5WebActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra("url")!!.endsWith("help.html"))
    }

    @Test
    fun manualCheckSaysLatestWhenCurrent() {
        val mine = mine()
        mine.findViewById<View>(R.id.flUpdate).performClick()
        // With the stub's version equal to the app's, a manual check ends in the up-to-date toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "已是最新版" }
    }

    @Test
    fun changedPasswordLogsOut() {
        val page = open<ResetPwdFragment>(R.id.flChangePwd)
        page.type(R.id.etPwdOld, "123456")
        page.type(R.id.etPwdNew, "654321")
        // The repeated password differs from the new one by a single digit, so confirm answers
        // with the mismatch toast. Once the repeat matches, the change goes through and the user
        // is logged out.
        page.type(R.id.etPwdNewAg, "654320")
        page.findViewById<View>(R.id.btConfirm).performClick()
        assertEquals("请确保两次输入密码一致", ShadowToast.getTextOfLatestToast())
        page.type(R.id.etPwdNewAg, "654321")
        page.findViewById<View>(R.id.btConfirm).performClick()
        waitUntil { loggedOut() }
    }

    @Test
    fun changesPhoneWithSmsCode() {
        val page = open<ResetPhoneFragment>(R.id.flChangePhone)
        val getCode = page.findViewById<TextView>(R.id.tvGetCode)
        // Get code stays disabled until the phone field holds a number that passes the check, such
        // as 13912345678.
        assertFalse(getCode.isEnabled)
        page.type(R.id.etPhone, "13912345678")
        assertTrue(getCode.isEnabled)
        getCode.performClick()
        // Waits until the stub has recorded a code for the number and the button shows a seconds
        // countdown ending in " s".
        waitUntil { stub.lastSmsCode("13912345678") != null && getCode.text.endsWith(" s") }
        assertFalse(getCode.isEnabled)
        // when the countdown has run out, another code can be asked for
        waitUntil(70_000) { getCode.isEnabled && getCode.text == "获取验证码" }
        // The code is typed only after the 70-second wait, in which the looper clock ran the whole
        // countdown. It is sent together with the password to confirm the change.
        page.type(R.id.etCheckCode, stub.lastSmsCode("13912345678"))
        page.type(R.id.etPwd, "123456")
        page.findViewById<View>(R.id.btConfirm).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "修改手机号成功" }
    }

    @Test
    fun logoutDialogConfirmLogsOut() {
        mine().findViewById<View>(R.id.flExit).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(UserManager.getUser())
        // Analytics calls recorded so far are cleared, so the logout entry checked below can only
        // come from the confirm click.
        SensorsDataAPI.sharedInstance().calls.clear()
        dialog.findViewById<View>(R.id.btnConfirm).performClick()
        assertTrue(loggedOut())
        assertTrue("logout" in SensorsDataAPI.sharedInstance().calls)
        // Confirming finishes Main as well as clearing the user and starting the account page.
        assertTrue(main.isFinishing)
    }
}
