/*
 * Hosts a web page in a Tencent X5 WebView: it loads a URL from the intent, with the current
 * user's employee ID appended. onCreate builds the screen in a fixed order: toolbar, progress bar,
 * WebView settings and clients, then the page load. A chrome client watches load progress, moves
 * the MultiStateView to content or error at 100%, and copies the page title into the toolbar. Back
 * presses and the back icon walk the WebView history before closing, and lifecycle callbacks
 * pause, resume and destroy the WebView with the activity.
 */
package com.zd.partnerapp.ui.h5

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zd.partnerapp.R
import com.zd.partnerapp.moudle.net.api.bean.User
import com.zd.partnerapp.widget.MultiStateView

import kotlinx.android.synthetic.main.activity_x5_web.*

import unnamed.LogUtil
import unnamed.StatusBarHelper
import unnamed.TokenHelper
import unnamed.UserManager

class X5WebActivity : AppCompatActivity() {
    /**
     * Receives the token parameter found in the incoming URL's query, if there is one.
     */
    private val tokenHelper = TokenHelper()
    /**
     * Stays true until initProgress reads the "progress" extra; the chrome client reads it on
     * every progress change.
     */
    private var showProgress = true

    /**
     * Overloads the framework's setTitle(CharSequence) and writes to the layout's title view, not
     * to the action bar.
     */
    private fun setTitle(title: String) {
        tvTitle.text = title
    }

    /**
     * Returning true tells the engine the app handled the navigation, so every link opens in this
     * same WebView instead of an outside browser.
     */
    class UrlOverrideClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            webView.loadUrl(url)
            return true
        }
    }

    private fun initProgress() {
        showProgress = intent.getBooleanExtra("progress", true)

        if (!showProgress) {
            progress.visibility = View.GONE
        }
    }

    private fun initToolbar() {
        val showToolbar = intent.getBooleanExtra("showToolbar", true)
        val title = intent.getStringExtra("title")

        val toolbar = findViewById<RelativeLayout>(R.id.toolbar)
        if (showToolbar) {
            toolbar.visibility = View.VISIBLE
            val toolbarTitle = toolbar.findViewById<TextView>(R.id.tvTitle)
            if (title != null) {
                toolbarTitle.text = title
            } else {
                toolbarTitle.text = ""
            }
            // Steps back through the page history first and closes the screen only when there is
            // no history left.
            findViewById<ImageView>(R.id.ivBack).setOnClickListener {
                if (mWebview.canGoBack()) {
                    mWebview.goBack()
                } else {
                    finish()
                }
            }

            findViewById<ImageView>(R.id.ivClose).setOnClickListener {
                finish()
            }

            // Runs only when the toolbar is shown, so a hidden toolbar never gains the status bar
            // height.
            applyStatusBarPadding(toolbar)

        } else {
            toolbar.visibility = View.GONE
        }

        StatusBarHelper.setLightStatusBar(this,  true)
    }

    private fun initWebView() {
        val mErrorView = stateView.getView(MultiStateView.ViewState.ERROR)
        val mBtnRetry = mErrorView?.findViewById<View>(R.id.tvRetry)
        // Retry shows the loading state again; the next time progress reaches 100, the chrome
        // client switches to content or error.
        mBtnRetry?.setOnClickListener {
            stateView.setViewState(MultiStateView.ViewState.LOADING)
            mWebview.reload()
        }
        val oldAgent = mWebview.settings.userAgentString
        // Adds a fixed marker to the user agent that pages can match against to detect this host
        // app.
        val newAgent = oldAgent + " app/PA"
        mWebview.settings.userAgentString = newAgent
        mWebview.settings.useWideViewPort = true
        mWebview.settings.builtInZoomControls = true
        mWebview.settings.databaseEnabled = true
        mWebview.settings.blockNetworkImage = false
        mWebview.settings.loadWithOverviewMode = true
        mWebview.settings.defaultTextEncodingName = "utf-8"
        mWebview.settings.javaScriptCanOpenWindowsAutomatically = true
        mWebview.settings.domStorageEnabled = true
        mWebview.webViewClient = UrlOverrideClient()

        mWebview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                // Load failure is inferred from the page title: a title that contains the fixed
                // failure text selects the error state, and any other title selects content.
                if (newProgress == 100) {
                    val title = webView.title
                    if (title.contains("网页无法打开")) {
                        setTitle("页面加载失败")
                        stateView.setViewState(MultiStateView.ViewState.ERROR)
                    } else {
                        setTitle(title)
                        stateView.setViewState(MultiStateView.ViewState.CONTENT)
                    }
                }
                if (showProgress) {
                    progress.visibility = View.VISIBLE
                    progress.progress = newProgress
                    // The bar is made visible on each update and hidden once loading completes, so
                    // a later reload shows it again.
                    if (newProgress == 100) {
                        progress.visibility = View.GONE
                    }
                } else {
                    progress.visibility = View.GONE
                }
            }
        }
    }

    private fun loadUrl() {
        // append user to url
        val uri = intent.getStringExtra("url")
        if (uri != null) {
            // If a token is present in the query, it is kept before the URL is rebuilt; the token
            // also stays in the rebuilt query.
            val token = Uri.parse(uri).getQueryParameter("token")
            if (token != null) {
                tokenHelper.token = token
            }
            val builder = Uri.parse(uri).buildUpon()
            val user: User? = UserManager.getUser()
            // Appended even with no logged-in user. For example, "p?token=t" becomes
            // "p?token=t&user=E1", or "p?token=t&user=" when getUser returns null.
            builder.appendQueryParameter("user", if (user == null) "" else user.employeeID)
            val newUri = builder.build().toString()
            // the query may carry the token, so only the address without it is logged
            LogUtil.log("url=" + Uri.parse(newUri).buildUpon().clearQuery().build().toString())
            mWebview.loadUrl(newUri)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_x5_web)
        initToolbar()
        initProgress()
        initWebView()
        loadUrl()

        // Cookies are flushed only on first creation, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            CookieManager.getInstance().flush()
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the view hierarchy still holds
        // it.
        if (mWebview != null) {
            mWebview.destroy()
        }
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes the back key only while the WebView can go back; otherwise the default handling
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebview.canGoBack()) {
            mWebview.goBack()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        mWebview.onPause()
        mWebview.settings.lightTouchEnabled = false
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onResume() {
        super.onResume()
        mWebview.onResume()
        // JavaScript is switched on on every resume, so it is active before the user interacts
        // with the page.
        mWebview.settings.javaScriptEnabled = true
    }

    private fun applyStatusBarPadding(view: View) {
        StatusBarHelper.init(this)
        val statusBarHeight = StatusBarHelper.getStatusBarHeight()
        var layoutParams = view.layoutParams
        if (layoutParams == null) {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight
            )
            view.layoutParams = layoutParams
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Grows the existing height so the content area keeps its size. For example, a 48px
            // toolbar with a 24px status bar becomes 72px, and the 24px top padding below leaves
            // 48px for the content.
            layoutParams.height += statusBarHeight
        }

        view.setPadding(0, statusBarHeight, 0, 0)
    }
}
