/*
 * Base screen that inflates a layout, creates the ViewModel named by the subclass's type argument,
 * and wires that ViewModel's defUI signals to a loading dialog, toasts and a handleEvent hook.
 * onCreate fixes the order of setup: first the content and ViewModel, then lifecycle registration
 * and observation, then the subclass's initData and initListeners. A touch anywhere on the window
 * hides the soft keyboard if it is visible.
 */
package com.zd.corelibrary.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zd.corelibrary.R
import java.lang.reflect.ParameterizedType
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import unnamed.DialogTheme
import com.blankj.utilcode.util.KeyboardUtils
import unnamed.ToastUtils
import unnamed.ValueHolder

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {

    protected lateinit var viewModel: VM

    protected var progressDialog: MaterialDialog? = null//加载显示框

    /**
     * 获取布局文件
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化 Views 和事件
     */
    abstract fun initListeners()

    /**
     * 初始化数据
     */
    abstract fun initData(savedInstanceState: Bundle?)


    /**
     * setupContent must run first because it creates viewModel, which the lifecycle registration
     * and observeViewModel both read; initData then runs before initListeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 初始化 UI
        setupContent()
        // ViewModel 感知生命周期
        lifecycle.addObserver(viewModel)
        // 绑定 ViewModel
        observeViewModel()
        // 初始化数据
        initData(savedInstanceState)
        // 初始化 View 事件
        initListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun setupContent() {
        setContentView(getLayoutId())
        initTouchListener()
        initViewModel()
    }

    /**
     * Only the type argument of the direct superclass is read. If the generic superclass is not
     * parameterized, viewModel stays unset and onCreate throws at its next use. If the argument is
     * not a plain Class, BaseViewModel is used instead.
     */
    @Suppress("UNCHECKED_CAST")
    private fun initViewModel() {
        // 获取父类的泛型参数
        val type = javaClass.genericSuperclass
        if (type is ParameterizedType) {
            // 得到泛型参数 VM 的类型
            val viewModelClass = type.actualTypeArguments[0] as? Class<VM> ?: BaseViewModel::class.java
            // 创建 ViewModel 实例
            viewModel = ViewModelProvider(this, ViewModelFactory()).get(viewModelClass as Class<ViewModel>) as VM
        }
    }

    @Suppress("UNCHECKED_CAST")
    protected fun observeViewModel() {
        with(viewModel) {
            // 监听加载状态
            defUI.showDialog.observe(this@BaseActivity, Observer<String?> {
                showLoading()
            })
            defUI.dismissDialog.observe(this@BaseActivity, Observer<Void?> {
                closeLoading()
            })
            // 监听提示信息
            defUI.toastEvent.observe(this@BaseActivity, ToastObserver)
            // 监听事件
            defUI.msgEvent.observe(this@BaseActivity, Observer {
                handleEvent(it)
            })
        }
    }

    protected open fun handleEvent(event: ValueHolder) {}



    /**
     * One shared, stateless observer passes every toast message, null included, to ToastUtils.
     */
    private object ToastObserver : Observer<String?> {
        override fun onChanged(message: String?) {
            ToastUtils.show(message)
        }
    }


    /**
     * 显示加载中的dialog
     */
    //region
    protected fun showLoading() {
        // The dialog is built on the first call and reused by later calls; lifecycleOwner ties it
        // to this activity.
        if (progressDialog == null) {
            progressDialog = MaterialDialog(this, DialogTheme).apply {
                cancelable(false)
                cornerRadius(8f)
                customView(viewRes = R.layout.custom_progress_dialog_view, noVerticalPadding = true)
                lifecycleOwner(this@BaseActivity)
                maxWidth(R.dimen.dialog_width)
            }
        }
        progressDialog?.show()
    }

    protected fun closeLoading() {

        // Does nothing when no dialog was built or it is already hidden.
        progressDialog?.takeIf { it.isShowing }?.dismiss()
    }

    //endregion

    /**
     * 初始化触摸事件监听：触摸时若软键盘已显示则隐藏软键盘，不拦截触摸事件。
     */
    //region
    private fun initTouchListener() {
        window.decorView.setOnTouchListener { _, _ ->
            if (KeyboardUtils.isSoftInputVisible(this@BaseActivity)) {
                KeyboardUtils.hideSoftInput(this@BaseActivity)
            }
            // Returning false leaves the touch unconsumed, so views still receive it after the
            // keyboard is hidden.
            false
        }
    }
    //endregion
}
