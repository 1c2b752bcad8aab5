/*
 * Shows a set of tool entries fetched from the server for the current user. initData prepares the
 * default icon and the app's version parts, wires pull-to-refresh and the error view's retry
 * button to lazyLoad, then draws any menu already held. lazyLoad asks the view model for the menu;
 * on success it is stored in toolMenu and showTools rebuilds the container with only the entries
 * whose minversion this app meets. On failure the error state and a toast are shown.
 */
package com.zd.partnerapp.ui.main.rolepage.general.tool

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zd.partnerapp.R
import com.zd.partnerapp.moudle.net.api.bean.Html
import com.zd.partnerapp.moudle.net.api.bean.ToolMenu
import com.zd.partnerapp.ui.main.base.UserFragment
import com.zd.partnerapp.widget.MultiStateView
import kotlinx.android.synthetic.main.fragment_comm_tool.*
import unnamed.AppInfo
import unnamed.ToastUtils

// 工具列表页面：按最低版本过滤后展示工具入口
class CommToolFragment : UserFragment<CommToolViewModel>() {
    /**
     * Stays null until a request succeeds; showTools draws nothing while it is null.
     */
    var toolMenu: ToolMenu? = null
    lateinit var defaultIcon: Drawable
    /**
     * Lateinit, filled in initData, so isVersionAllowed must not run before that.
     */
    private lateinit var appVersion: List<String>

    override fun getLayoutId(): Int {
        return R.layout.fragment_comm_tool
    }

    override fun initData(savedInstanceState: Bundle?) {
        defaultIcon = resources.getDrawable(R.mipmap.wenban)
        // For example "3.2.10" becomes ["3", "2", "10"], which are compared part by part as
        // numbers.
        appVersion = AppInfo.versionName().split(".")

        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener {
            lazyLoad()
        }
        // Retry switches to the loading state before requesting again, so the error view does not
        // linger.
        stateView?.getView(MultiStateView.ViewState.ERROR)
            ?.findViewById<Button>(R.id.retry_button)
            ?.setOnClickListener {
                stateView?.viewState = MultiStateView.ViewState.LOADING
                lazyLoad()
            }
        showTools()
    }

    override fun lazyLoad() {
        requestMenu()
    }

    private fun showTools() {
        toolMenu?.let {
            stateView?.viewState = MultiStateView.ViewState.CONTENT
            // Clearing first keeps a refresh from adding the same entries twice. If every entry
            // fails the version check, the state stays CONTENT with an empty container.
            flexTool?.removeAllViews()
            if (it.htmlList.isNullOrEmpty()) {
                stateView?.viewState = MultiStateView.ViewState.EMPTY
            } else {
                it.htmlList.forEach {
                    if (isVersionAllowed(it.minversion)) {
                        addToolItem(it)
                    }
                }
            }
        }
    }

    private fun requestMenu() {
        viewModel.requestTools({
            // Ends the refresh animation with no delay and marks it successful.
            refreshLayout?.finishRefresh(0)
            toolMenu = it
            showTools()
        }, { error ->
            refreshLayout?.finishRefresh(false)
            stateView?.viewState = MultiStateView.ViewState.ERROR
            // The toast is shown only while the fragment is attached to an activity.
            activity?.let {
                ToastUtils.show(
                    error.message.toString()
                )
            }
        })
    }

    private fun isVersionAllowed(minAllowVersion: String?): Boolean {
        if (minAllowVersion.isNullOrEmpty()) {
            return true
        }
        // Compares dot-separated parts left to right, only over as many parts as both versions
        // have, so app 2.1 against minimum 2.1.5 passes after matching 2 and 1. A part counts by
        // its leading digits ("0-beta" is 0), and a part without any counts as 0.
        val minVersion = minAllowVersion.split(".")
        val minSize = minVersion.size
        val appSize = appVersion.size
        val minLength = minSize.coerceAtMost(appSize)
        return if (minLength > 0) {
            // Parts are compared as integers, not strings. With app 3.2.10 and minimum 3.10, the
            // first parts are both 3, then 2 < 10 rejects the entry.
            for (index in 0..<minLength) {
                val minVal = minVersion[index].takeWhile { it.isDigit() }.toIntOrNull() ?: 0
                val appVal = appVersion[index].takeWhile { it.isDigit() }.toIntOrNull() ?: 0
                if (appVal < minVal) {
                    return false
                }
                // 高位已大于最低版本时，后续位不再比较
                if (appVal > minVal) {
                    return true
                }
                // When every shared part is equal up to the last one, the app meets the minimum.
                if (index == minLength - 1) {
                    return true
                }
            }
            true
        } else {
            true
        }
    }

    private fun addToolItem(html: Html) {
        // Inflated against flexTool for its layout params, but not attached, so it is added
        // explicitly on the next line.
        val item = layoutInflater.inflate(
            R.layout.list_item_tool,
            flexTool, false
        )
        flexTool?.addView(item)

        val iconView = item.findViewById<ImageView>(R.id.iconView)
        val titleView = item.findViewById<TextView>(R.id.titleView)

        // The default icon serves as both placeholder and error image, and its intrinsic size
        // fixes the loaded image's size.
        val builderGlideImage =
            Glide.with(requireContext()).load(html.img_url).placeholder(defaultIcon)
                .error(defaultIcon)
                .override(defaultIcon.intrinsicWidth, defaultIcon.intrinsicHeight)

        builderGlideImage.into(iconView)

        titleView.text = html.labelname

        item.setOnClickListener {
            viewModel.openUrl(requireActivity(), html.url)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
