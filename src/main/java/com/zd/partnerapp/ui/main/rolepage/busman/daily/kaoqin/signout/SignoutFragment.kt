/*
 * Shows the sign-out screen. The back icon uses the shared BackClickListener, and the sign-out
 * button collects SignoutViewModel.signOutFlow inside viewModel.launch, showing a toast for an
 * error or for success.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.signout

import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import com.zd.partnerapp.R
import com.zd.partnerapp.ui.main.base.UserFragment
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import unnamed.ToastUtils

class SignoutFragment : UserFragment<SignoutViewModel>() {
    override fun getLayoutId(): Int = R.layout.fragment_signout

    override fun initData(savedInstanceState: Bundle?) {
        val toolbar = view?.findViewById<FrameLayout>(R.id.flToolbar)!!
        adjustStatusBarPadding(toolbar)
        setLightStatusBar(true)
        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener (BackClickListener)
        view?.findViewById<Button>(R.id.btSignOut)?.setOnClickListener {
            doSignOut()
        }
    }

    private fun doSignOut() {
        viewModel.launch {
            // catch sees only upstream exceptions; one thrown inside the collect lambda bypasses
            // it.
            viewModel.signOutFlow().catch {
                ToastUtils.show(it.message.toString())
            }.collect {
                // Runs once per value that reaches collect, so nothing is shown if the flow
                // completes without emitting.
                ToastUtils.show("签退成功")
            }
        }
    }
}
