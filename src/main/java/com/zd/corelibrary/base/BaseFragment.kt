/*
 * Base fragment that inflates a layout, creates the ViewModel named by the subclass's type
 * argument, and routes that ViewModel's defUI signals to a loading dialog, toasts and a
 * handleEvent hook. Setup runs in onViewCreated, and the observers follow the view lifecycle. A
 * one-time lazyLoad runs on the first resume. Resume, visibility and view creation are reported to
 * the analytics auto-track helper.
 */
package com.zd.corelibrary.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zd.corelibrary.R
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import unnamed.DialogTheme
import unnamed.StatusBarHelper
import unnamed.ToastUtils
import unnamed.ValueHolder
import java.lang.reflect.ParameterizedType

abstract class BaseFragment<VM : BaseViewModel> : Fragment() {

    protected var argumentsBundle: Bundle? = null

    protected lateinit var viewModel: VM

    protected var progressDialog: MaterialDialog? = null

    /**
     * Once the first lazyLoad has run, this stays false for the life of this instance, even when
     * the view is recreated.
     */
    protected var isFirstLoad = true

    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * Reads the type argument of the direct superclass; with an unparameterized superclass,
     * viewModel stays unset and onViewCreated throws. The fragment is the store owner, so a
     * recreated view gets the same instance back, and that instance is not shared with the
     * activity.
     */
    @Suppress("UNCHECKED_CAST")
    fun initViewModel() {
        // 获取 ViewModel 的泛型类型
        val type = javaClass.genericSuperclass
        if (type is ParameterizedType) {
            // 得到泛型参数 VM 的类型
            val viewModelClass = type.actualTypeArguments[0] as? Class<VM> ?: BaseViewModel::class.java
            // 创建 ViewModel 实例
            viewModel = ViewModelProvider(this, ViewModelFactory()).get(viewModelClass as Class<ViewModel>) as VM

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ensureArguments()
    }

    //region
    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(
            this@BaseFragment,
            isVisibleToUser
        )
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(
            this@BaseFragment,
            hidden
        )
    }
    //endregion

    //region
    @Suppress("UNCHECKED_CAST")
    protected fun observeViewModel() {
        // Observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and the next onViewCreated registers fresh ones without doubling callbacks.
        with(viewModel) {
            // 监听加载状态
            defUI.showDialog.observe(viewLifecycleOwner, Observer<String?> {
                showLoading()
            })
            defUI.dismissDialog.observe(viewLifecycleOwner, Observer<Void?> {
                dismissDialog()
            })
            // 监听提示信息
            defUI.toastEvent.observe(viewLifecycleOwner, ToastObserver)
            // 监听事件
            defUI.msgEvent.observe(viewLifecycleOwner, Observer {
                handleEvent(it)
            })
        }
    }

    protected open fun handleEvent(event: ValueHolder) {}

    private object ToastObserver : Observer<String?> {
        override fun onChanged(message: String?) {
            ToastUtils.show(message)
        }
    }
    //endregion

    //region
    protected open fun initData(savedInstanceState: Bundle?) {}

    protected open fun onStateRestored() {}

    private fun dismissDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * Called from onDestroyView, so argumentsBundle is non-null from then on; it becomes an empty
     * Bundle if it was null.
     */
    open fun ensureArguments() {
        if (argumentsBundle == null) {
            argumentsBundle = Bundle()
        }
    }


    /**
     * 显示加载中的dialog
     */
    private fun showLoading() {
        if (progressDialog == null) {
            // With no context, no dialog is built and the show below does nothing; a later call
            // tries again. The dialog follows the fragment's lifecycle, not the view's.
            progressDialog = context?.let {
                MaterialDialog(it, DialogTheme).apply {
                    cancelable(false)
                    cornerRadius(8f)
                    customView(viewRes = R.layout.custom_progress_dialog_view, noVerticalPadding = true)
                    lifecycleOwner(this@BaseFragment)
                    maxWidth(R.dimen.dialog_width)
                }
            }
        }
        progressDialog?.show()
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        // 懒加载，且只执行一次
        tryLazyLoad()
        SensorsDataAutoTrackHelper.trackFragmentResume(this@BaseFragment)
    }

    /**
     * During onResume the fragment still reports STARTED because ON_RESUME is dispatched after
     * onResume returns, so the first resume triggers lazyLoad. The call from onViewCreated passes
     * only if the fragment is already STARTED by then.
     */
    private fun tryLazyLoad() {
        // 懒加载，且只执行一次
        if (lifecycle.currentState == Lifecycle.State.STARTED && isFirstLoad) {
            lazyLoad()
            isFirstLoad = false
        }
    }

    open fun lazyLoad() {}

    /**
     * initViewModel must come before the lifecycle registration and observation that read
     * viewModel. On a recreated view, the registry ignores the repeated addObserver for the same
     * instance.
     */
    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 初始化 ViewModel
        initViewModel()
        // 懒加载
        tryLazyLoad()
        // ViewModel 感知生命周期
        lifecycle.addObserver(viewModel)
        // 绑定 ViewModel
        observeViewModel()
        // 初始化数据
        initData(savedInstanceState)
        SensorsDataAutoTrackHelper.onFragmentViewCreated(
            this@BaseFragment,
            view,
            savedInstanceState
        )
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Hook for subclasses, called after the view hierarchy's saved state has been restored.
        onStateRestored()
    }

    /**
     * 把页面向下移动 状态栏 的高度，并在顶部留白
     */
    protected fun adjustStatusBarPadding(view: View) {
        // Requires an attached activity, because activity!! throws otherwise.
        StatusBarHelper.init(activity!!)
        val statusBarHeight: Int = StatusBarHelper.getStatusBarHeight()
        val toolbarLayoutParam = view.layoutParams
        // Without layout params, the view gets match_parent width and a height equal to the status
        // bar, and the top padding then fills all of it.
        if (toolbarLayoutParam == null) {
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight
            )
        } else {
            toolbarLayoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT
            // With an existing fixed height, the status bar height is added to it. For example, a
            // height of 56 with a status bar of 24 becomes 80, and the top padding below reserves
            // those 24; wrap_content and match_parent grow by the padding alone.
            if (toolbarLayoutParam.height >= 0) toolbarLayoutParam.height += statusBarHeight
        }
        view.setPadding(
            0, statusBarHeight, 0, 0
        )
    }


    protected fun setLightStatusBar(isLight: Boolean) {
        StatusBarHelper.setLightStatusBar(requireActivity(), isLight)
    }

    //endregion
}
