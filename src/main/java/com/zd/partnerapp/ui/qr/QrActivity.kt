/*
 * Scans codes with the camera, using the base capture activity with this layout. After creation it
 * pads the toolbar under the status bar and lets the back icon finish the screen. It also sets the
 * scanner to the default decode hints, with a beep and no vibration.
 */
package com.zd.partnerapp.ui.qr

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.king.zxing.CaptureActivity
import com.king.zxing.DecodeFormatManager
import com.king.zxing.analyze.MultiFormatAnalyzer
import com.zd.partnerapp.R
import unnamed.StatusBarHelper

class QrActivity : CaptureActivity() {

    override fun getLayoutId(): Int = R.layout.activity_qr

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        applyToolbarPadding(findViewById<FrameLayout>(R.id.toolbar))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        cameraScan.apply {
            setAnalyzer(MultiFormatAnalyzer(DecodeFormatManager.DEFAULT_HINTS))
            setPlayBeep(true)
            setVibrate(false)
        }
    }

    fun applyToolbarPadding(view: View) {
        StatusBarHelper.setTransparent(this)
        val topInset = StatusBarHelper.getStatusBarHeight()
        val layoutParams = view.layoutParams
        if (layoutParams == null) {
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                topInset
            )
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Adds the inset to the existing height, so a 48px toolbar under a 24px status bar
            // becomes 72px. A view without layout params gets exactly the inset height. The top
            // padding then keeps its content below the status bar.
            layoutParams.height += topInset
        }
        view.setPadding(0, topInset, 0, 0)
    }
}
