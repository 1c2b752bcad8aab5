package com.zd.corelibrary.base

import android.os.Bundle
import android.os.Looper
import com.afollestad.materialdialogs.MaterialDialog
import com.zd.corelibrary.R
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.ApiException
import unnamed.ErrorCode
import java.net.ConnectException
import java.util.concurrent.CancellationException

@RunWith(RobolectricTestRunner::class)
class BaseViewModelTest {

    class TestActivity : BaseActivity<NoViewModel>() {
        override fun getLayoutId() = R.layout.custom_progress_dialog_view
        override fun initListeners() {}
        override fun initData(savedInstanceState: Bundle?) {}
        val vm: NoViewModel get() = viewModel
    }

    private val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()

    /** Runs the main looper until [done], while the request's IO part runs on its own thread. */
    private fun awaitMain(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun successReachesThePageWhileTheLoadingDialogShowsAndGoes() {
        val gate = CompletableDeferred<Unit>()
        var data: String? = null
        var finished = false
        activity.vm.launchOnlyresult({
            gate.await()
            BaseBean("success", null, "plans")
        }, { data = it }, onFinally = { finished = true })

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is MaterialDialog && dialog.isShowing)
        gate.complete(Unit)
        awaitMain { finished }
        assertEquals("plans", data)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun failedBeanReachesTheErrorHandlerAsCode800() {
        var error: ApiException? = null
        activity.vm.launchOnlyresult<String>({ BaseBean("fail", "密码错误", null) },
            { fail("no success expected") }, { error = it }, showLoading = false)
        awaitMain { error != null }
        assertEquals(800, error!!.code)
        assertEquals("密码错误", error!!.message)
    }

    @Test
    fun thrownNetworkErrorIsConvertedAndToastedByDefault() {
        activity.vm.launchOnlyresult<String>({ throw ConnectException("refused") }, { fail("no success expected") })
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("${ErrorCode.NETWORK_ERROR.key}:${ErrorCode.NETWORK_ERROR.msg}", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cancelledRequestGivesTheCancellationCode() {
        var error: ApiException? = null
        activity.vm.launchOnlyresult<String>({
            delay(60_000)
            BaseBean("success", null, "late")
        }, { fail("no success expected") }, { error = it }, showLoading = false)
        activity.vm.getJob()!!.cancel(CancellationException("refresh"))
        awaitMain { error != null }
        assertEquals(ErrorCode.CANC4REFRESG.key, error!!.code)
    }
}
