/*
 * Builds X5WebActivity and QrActivity directly from intents, without Main or a backend. The web
 * test checks several things: the page takes the token from its URL, adds the saved user's ID as a
 * user query parameter, and mirrors load progress and the page title. It also checks that retry
 * leaves the error view and that back closes the page. The QR test checks only its back button.
 */
package com.zd.partnerapp.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.tencent.smtt.sdk.WebView
import com.zd.partnerapp.R
import com.zd.partnerapp.ui.h5.X5WebActivity
import com.zd.partnerapp.ui.qr.QrActivity
import com.zd.partnerapp.widget.MultiStateView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.TokenProvider
import unnamed.UserManager

@RunWith(RobolectricTestRunner::class)
class WebAndQrPageTest {

    @Test
    fun webPageAppendsUserStoresTokenAndFollowsProgress() {
        UserManager.saveUser(MainTestSupport.user())
        val intent = Intent(RuntimeEnvironment.getApplication(), X5WebActivity::class.java)
            .putExtra("url", "http://127.0.0.1/page/tool_1?token=tk-9").putExtra("title", "工具")
        val page = Robolectric.buildActivity(X5WebActivity::class.java, intent).setup().get()
        // The URL's token query parameter, tk-9, is what TokenProvider holds once the page is
        // created.
        assertEquals("tk-9", TokenProvider.getToken())
        val web = page.findViewById<WebView>(R.id.mWebview)
        // The user parameter carries the saved user's ID, 10001.
        assertEquals("10001", Uri.parse(web.url).getQueryParameter("user"))
        val title = page.findViewById<TextView>(R.id.tvTitle)
        assertEquals("工具", title.text.toString())
        val progress = page.findViewById<ProgressBar>(R.id.progress)
        // The chrome client is called by hand. At 40 the bar is visible and holds that value; at
        // 100 the bar hides and the header switches from the intent's title to the web view's own
        // title.
        web.webChromeClient.onProgressChanged(web, 40)
        assertEquals(View.VISIBLE to 40, progress.visibility to progress.progress)
        web.webChromeClient.onProgressChanged(web, 100)
        assertEquals(View.GONE, progress.visibility)
        assertEquals(web.title, title.text.toString())
        val state = page.findViewById<MultiStateView>(R.id.stateView)
        assertEquals(MultiStateView.ViewState.CONTENT, state.viewState)
        state.viewState = MultiStateView.ViewState.ERROR
        // Tapping retry in the error view moves the state view to LOADING.
        state.getView(MultiStateView.ViewState.ERROR)!!.findViewById<View>(R.id.tvRetry).performClick()
        assertEquals(MultiStateView.ViewState.LOADING, state.viewState)
        page.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun qrPageBackCloses() {
        val page = Robolectric.buildActivity(QrActivity::class.java).setup().get()
        page.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(page.isFinishing)
    }
}
