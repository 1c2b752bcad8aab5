/*
 * Clips the image to a rounded rectangle whose corner radius is given in dp.
 */
package com.zd.partnerapp.widget

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import unnamed.DensityUtil

/**
 * An image view clipped to rounded corners.
 */
class CornerImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    /**
     * Corner radius in dp.
     */
    fun setRoundCorner(radius: Int) {
        // Converted once; e.g. radius 8 at density 2 gives 16.5, truncated to 16 px.
        val px = DensityUtil.dp2px(context, radius.toFloat()).toFloat()
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Width and height are read whenever the outline is requested, so the rounding
                // follows later size changes.
                outline.setRoundRect(0, 0, view.width, view.height, px)
            }
        }
        clipToOutline = true
    }
}
