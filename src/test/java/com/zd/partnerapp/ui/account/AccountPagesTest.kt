/*
 * Runs the account flows of AccountActivity through its views: password login and login by code
 * for a user the stub answers without a token. It also covers two-step registration, forgotten
 * password, double back to exit, the phone check, the password form checks and auto login from
 * saved credentials. Every view is looked up in the nav host's current primary fragment, so
 * lookups follow navigation between pages. Taps idle the main looper once, while BackendStub
 * requests are awaited with waitUntil. Success is seen as MainActivity being the next started
 * activity.
 */
package com.zd.partnerapp.ui.account

import android.os.Looper
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.Utils
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.zd.partnerapp.R
import com.zd.partnerapp.ui.MainActivity
import com.zd.partnerapp.ui.MainTestSupport
import com.zd.partnerapp.ui.MainTestSupport.waitUntil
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub
import unnamed.PasswordEncryptor
import unnamed.PrefsStore
import unnamed.UserManager

/** The account pages (issue 6) driven through their views against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountPagesTest {
    private lateinit var stub: BackendStub
    /**
     * Assigned only by open(), so tearDown checks isInitialized before tearing down the activity.
     */
    private lateinit var controller: ActivityController<AccountActivity>
    private lateinit var act: AccountActivity

    @Before
    fun setUp() {
        // utilcode keeps the first test's Application; the stores must be this test's
        Utils.init(RuntimeEnvironment.getApplication())
        stub = MainTestSupport.startStub()
    }

    @After
    fun tearDown() {
        // destroying the pages cancels their countdowns
        if (::controller.isInitialized) controller.pause().stop().destroy()
        // Wrapped because failedCodeSendStopsCountdown has already stopped the stub, and a second
        // stop is not allowed to fail the test.
        runCatching { stub.stop() }
    }

    private fun open() {
        controller = Robolectric.buildActivity(AccountActivity::class.java).setup()
        act = controller.get()
    }

    private val host get() = act.supportFragmentManager.findFragmentById(R.id.accountHostFragment) as NavHostFragment
    /**
     * ID of the current nav destination, compared against the account graph's fragment IDs after
     * each step.
     */
    private fun at() = host.navController.currentDestination!!.id
    /**
     * Each call looks again in whichever fragment is primary now, so after navigation it finds the
     * new page's view.
     */
    private fun <T : View> v(id: Int): T = host.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById(id)
    private fun type(id: Int, text: String) = v<EditText>(id).setText(text)
    /**
     * Idling after the click lets posted work, such as navigation and toasts, run before the
     * caller checks.
     */
    private fun tap(id: Int) {
        v<View>(id).performClick()
        idle()
    }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Peeks without consuming the intent, so later checks and the MainActivity built from
     * nextStartedActivity still see it.
     */
    private fun mainOpened() = shadowOf(act).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name

    /** taps "get code" and types the code the stand-in sent */
    private fun sendCode(phone: String) {
        tap(R.id.tvGetCode)
        waitUntil { toast() == "验证码发送成功" }
        // The typed code is whatever the stub recorded for that phone, so the tests never need a
        // fixed code.
        type(R.id.etCheckCode, stub.lastSmsCode(phone))
    }

    private fun login(empNo: String, pwd: String) {
        type(R.id.etEmpnot, empNo)
        type(R.id.etPwd, pwd)
        tap(R.id.btLogin)
    }

    @Test
    fun loginSavesUserAndCredentialsAndOpensMain() {
        open()
        // Before anything is typed, a click gives the wrong-credentials toast. With only an
        // account typed the button is disabled, and a five-character password enables it.
        tap(R.id.btLogin)
        assertEquals("请输入正确的账号密码", toast())
        type(R.id.etEmpnot, "10001")
        assertFalse(v<View>(R.id.btLogin).isEnabled)
        type(R.id.etPwd, "12345")
        assertTrue(v<View>(R.id.btLogin).isEnabled)
        // Clicked without idling, so the loading dialog is caught while the request is still out.
        // The stub answers 12345 as a wrong password, which closes the dialog and keeps the user
        // on this page.
        v<View>(R.id.btLogin).performClick()
        // the request shows the loading dialog until it is answered
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading is MaterialDialog && loading.isShowing)
        waitUntil { toast()?.contains("密码错误") == true }
        assertFalse(loading.isShowing)
        assertFalse(mainOpened())

        login("10001", "123456")
        waitUntil { mainOpened() }
        assertTrue(act.isFinishing)
        // The stub's token for 10001 is tk-10001. The user store keeps the account and the
        // encrypted password, not the plain one, which is what the auto-login test relies on.
        assertEquals("tk-10001", UserManager.getUser()!!.token)
        assertEquals("10001", PrefsStore.getInstance("user").getString("account"))
        assertEquals(PasswordEncryptor.encrypt("123456"), PrefsStore.getInstance("user").getString("pwd"))
        assertTrue(PrefsStore.getInstance("trackTag").getBoolean("mTag"))
        // Main, as the login page opened it, logs the user in to analytics
        SensorsDataAPI.sharedInstance().calls.clear()
        // Main is built from the exact intent the login page started. Exactly one analytics login,
        // carrying the employee ID, is expected.
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(act).nextStartedActivity).setup()
        assertEquals(listOf("login 10001"), SensorsDataAPI.sharedInstance().calls.filter { it.startsWith("login") })
    }

    @Test
    fun eyeShowsTheTypedPasswordAndHidesItAgain() {
        open()
        type(R.id.etPwd, "123456")
        // Each tap on the eye swaps the password field's transformation, first to visible text and
        // then back to masked.
        tap(R.id.ivIsShow)
        assertTrue(v<EditText>(R.id.etPwd).transformationMethod is HideReturnsTransformationMethod)
        tap(R.id.ivIsShow)
        assertTrue(v<EditText>(R.id.etPwd).transformationMethod is PasswordTransformationMethod)
    }

    @Test
    fun userWithoutTokenLogsInByCode() {
        open()
        // The stub answers 10002 without a token, so the login page moves on to the code login
        // page instead of Main.
        login("10002", "123456")
        waitUntil { at() == R.id.logincdFragment }
        idle()
        // The hint masks all but the first three and last four digits, so 13800000002 becomes
        // 138****0002.
        assertEquals("138****0002", v<EditText>(R.id.etPhone).hint.toString())
        assertFalse(mainOpened())
        tap(R.id.btLogin)
        assertEquals("请输入验证码", toast())

        sendCode("13800000002")
        // After a successful send, the button stays disabled while the countdown runs.
        assertFalse(v<View>(R.id.tvGetCode).isEnabled)
        // the seconds come from another thread, maybe after the send's answer
        waitUntil { v<TextView>(R.id.tvGetCode).text.endsWith(" s") }
        tap(R.id.btLogin)
        waitUntil { mainOpened() }
        assertEquals("13800000002", UserManager.getUser()!!.phoneNo)
        assertTrue(PrefsStore.getInstance("trackTag").getBoolean("mTag"))
    }

    @Test
    fun failedCodeSendStopsCountdown() {
        open()
        // Navigates straight to the modify-password page with a phone argument, then stops the
        // stub so the code request fails. The button must then re-enable and show its starting
        // text instead of counting down.
        host.navController.navigate(R.id.action_to_modify_pwd, bundleOf("phoneNum" to "13800000002"))
        idle()
        stub.stop()
        tap(R.id.tvGetCode)
        waitUntil { v<View>(R.id.tvGetCode).isEnabled }
        assertEquals("获取验证码", v<TextView>(R.id.tvGetCode).text.toString())
    }

    @Test
    fun registerTwoStepsThenLogin() {
        open()
        tap(R.id.tvRegister)
        assertEquals(R.id.registerFragment, at())
        type(R.id.etName, "陈新")
        type(R.id.etEmpnot, "40001")
        type(R.id.etPhone, "13912345678")
        // The typed code was never sent, so next is refused with a toast and the page stays on
        // registration.
        type(R.id.etCheckCode, "000000")
        tap(R.id.btNext)
        assertEquals("请正确填写完整信息", toast())
        assertEquals(R.id.registerFragment, at())
        sendCode("13912345678")
        // when the countdown has run out, another code can be asked for
        waitUntil(70_000) { v<TextView>(R.id.tvGetCode).let { it.isEnabled && it.text == "获取验证码" } }
        tap(R.id.btNext)
        // Step one leads to the set-password page. Confirming there returns to the login page,
        // where the new account 40001 logs in with the password just set.
        assertEquals(R.id.setpasswordFragment, at())

        type(R.id.etPwd, "654321")
        type(R.id.etPwdAg, "654321")
        tap(R.id.btConfirm)
        waitUntil { at() == R.id.loginFragment }
        idle()
        login("40001", "654321")
        waitUntil { mainOpened() }
    }

    @Test
    fun forgetPasswordEndsOnSuccessPage() {
        open()
        tap(R.id.tvForget)
        assertEquals(R.id.forgetFragment, at())
        type(R.id.etName, "张师傅")
        type(R.id.etEmpnot, "10001")
        type(R.id.etPhone, "13800000001")
        sendCode("13800000001")
        tap(R.id.btNext)
        // Step one of the reset lands on the reset page. After confirm, the result page shows the
        // same text in its title and within its tips.
        assertEquals(R.id.resetFragment, at())

        type(R.id.etPwd, "abcdef")
        type(R.id.etPwdAg, "abcdef")
        tap(R.id.btConfirm)
        waitUntil { at() == R.id.checkCodeResultFragment }
        idle()
        assertEquals("修改密码", v<TextView>(R.id.tvTitle).text.toString())
        assertTrue(v<TextView>(R.id.tvTips).text.contains("修改密码"))
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        open()
        tap(R.id.tvRegister)
        // The first back only pops from register to login. The next two presses are the exit pair:
        // the first shows a toast and the second finishes the activity.
        act.onBackPressed()
        idle()
        assertEquals(R.id.loginFragment, at())
        act.onBackPressed()
        assertEquals("再按一次退出", toast())
        assertFalse(act.isFinishing)
        act.onBackPressed()
        assertTrue(act.isFinishing)
    }

    @Test
    fun phonePatternEnablesGetCode() {
        open()
        tap(R.id.tvRegister)
        // Eleven digits are needed. The prefixes 139, 166 and 145 pass, while 129, 146 and 192
        // fail, and ten or twelve digits fail too. The phone string is the assertion message, so a
        // failure names its case.
        val cases = mapOf("13912345678" to true, "16612345678" to true, "14512345678" to true, "1391234567" to false,
            "139123456789" to false, "12912345678" to false, "14612345678" to false, "19212345678" to false)
        for ((phone, ok) in cases) {
            type(R.id.etPhone, phone)
            assertEquals(phone, ok, v<View>(R.id.tvGetCode).isEnabled)
        }
    }

    @Test
    fun passwordsMustMatchBeforeLengthIsChecked() {
        open()
        tap(R.id.tvRegister)
        host.navController.navigate(R.id.action_registerFragment_to_setpasswordFragment)
        idle()
        // Every case stays on the page. A mismatch is reported even for two empty fields, and the
        // rule of at least six characters is reached only when both fields match, as 12345 shows.
        for ((pwd, again, msg) in listOf(Triple("123", "124", "请确保两次输入密码一致"),
                Triple("", "", "请确保两次输入密码一致"), Triple("12345", "12345", "请最少输入6位密码"))) {
            type(R.id.etPwd, pwd)
            type(R.id.etPwdAg, again)
            tap(R.id.btConfirm)
            assertEquals(msg, toast())
            assertEquals(R.id.setpasswordFragment, at())
        }
    }

    @Test
    fun savedCredentialsLogInWhenAutoLoginIsSet() {
        // With isAutoLogin set in the default store, the login page signs in at creation using the
        // saved account and encrypted password.
        PrefsStore.getInstance().putBoolean("isAutoLogin", true)
        // a user answered without a token stays on the login page
        PrefsStore.getInstance("user").putString("account", "10002")
        PrefsStore.getInstance("user").putString("pwd", PasswordEncryptor.encrypt("123456"))
        open()
        val loading = ShadowDialog.getLatestDialog()
        // Waits for the auto-login request to answer; for 10002 nothing is started. That activity
        // is destroyed before reopening with 10001, which opens Main and saves its token.
        waitUntil { !loading.isShowing }
        assertFalse(mainOpened())
        controller.pause().stop().destroy()

        PrefsStore.getInstance("user").putString("account", "10001")
        open()
        waitUntil { mainOpened() }
        assertTrue(act.isFinishing)
        assertEquals("tk-10001", UserManager.getUser()!!.token)
    }
}
