/*
 * Shows the oath page and sends the confirmation through OathViewModel.submit when the submit
 * button is tapped. On success it shows a toast and navigates up from the ivBack view; on failure
 * it shows the error message and stays on the page. The submit button starts disabled until a
 * delayed flow re-enables it.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.oath

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.navigation.Navigation
import com.zd.partnerapp.R
import com.zd.partnerapp.ui.main.base.UserFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import unnamed.ToastUtils

class OathFragment : UserFragment<OathViewModel>() {

    override fun getLayoutId(): Int = R.layout.fragment_oath

    override fun initData(bundle: Bundle?) {
        // Both lookups use !!, so the layout must contain flToolbar and btSubmit, and the view
        // must exist when initData runs.
        adjustStatusBarPadding(view?.findViewById<FrameLayout>(R.id.flToolbar)!!)
        setLightStatusBar(false)

        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(BackClickListener)
        view?.findViewById<Button>(R.id.btSubmit)?.setOnClickListener {
            submitOath()
        }

        // 页面初始化时先禁用提交按钮，3s 后恢复，防止误重复点击
        view?.findViewById<Button>(R.id.btSubmit)!!.disableButtonFor()
    }

    private fun navigateBack() {
        Navigation.findNavController(view?.findViewById<ImageView>(R.id.ivBack)!!)
            .navigateUp()
    }

    private fun submitOath() {
        viewModel.submit(
            onSuccess = { _ ->
                activity?.let { ToastUtils.show("提交成功") }
                navigateBack()
            },
            onError = { e ->
                activity?.let { ToastUtils.show("提交失败:${e.message}") }
            },
        )
    }

    /**
     * 对按钮加点击防抖
     */
    fun View.disableButtonFor(delay: Long = 3000) {
        viewModel.launch {
            // With the default 3000 ms the button stays disabled for three seconds: the flow
            // suspends in delay, and collect re-enables the button on its single emission.
            this@disableButtonFor.isEnabled = false
            flow {
                delay(delay)
                emit("")
            }.flowOn(Dispatchers.Main)
                .collect {
                    this@disableButtonFor.isEnabled = true
                }
        }
    }

    /**
     * This stateless singleton is shared by every click and navigates up from the NavController
     * found for the clicked view.
     */
    object BackClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            Navigation.findNavController(v).navigateUp()
        }
    }
}
