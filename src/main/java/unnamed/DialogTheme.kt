/*
 * Supplies MaterialDialog's display hooks: it picks the light or dark theme, inflates the base
 * layout, sizes the window against the screen and margins, paints a rounded background, and moves
 * focus to an action button after the dialog shows. createView returns the inflated root, and
 * getDialogLayout casts that same root to DialogLayout, so md_dialog_base must have a DialogLayout
 * root. Focus requests are posted to the button rather than made inside onPostShow, so they run
 * later on the UI thread's message queue.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
import androidx.annotation.ColorInt
import androidx.core.view.isVisible
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.R
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.internal.main.DialogLayout
import com.afollestad.materialdialogs.utils.MDUtil.getWidthAndHeight
import com.afollestad.materialdialogs.WhichButton.NEGATIVE
import com.afollestad.materialdialogs.WhichButton.POSITIVE

internal object DialogTheme : DialogBehavior {
    override fun getThemeRes(dark: Boolean): Int {
        return if (dark) R.style.MD_Dark else R.style.MD_Light
    }

    /**
     * The negative button wins when visible; the positive one gets focus only when the negative is
     * hidden, and if neither is visible focus is not moved.
     */
    override fun onPostShow(dialog: MaterialDialog) {
        val negButton = dialog.getActionButton(NEGATIVE)
        if (negButton.isVisible) {
            negButton.post(NegativeButtonFocusTask(negButton))
            return
        }
        val posButton = dialog.getActionButton(POSITIVE)
        if (posButton.isVisible) {
            posButton.post(PositiveButtonFocusTask(posButton))
            return
        }
    }

    @SuppressLint("InflateParams")
    override fun createView(
        context: Context,
        window: Window,
        inflater: LayoutInflater,
        dialog: MaterialDialog
    ): ViewGroup {
        // Inflated without a parent, so the root's layout params from XML are not resolved against
        // a container here.
        return inflater.inflate(R.layout.md_dialog_base, null, false) as ViewGroup
    }

    override fun getDialogLayout(group: ViewGroup): DialogLayout {
        return group as DialogLayout
    }

    @Suppress("DEPRECATION")
    override fun setWindowConstraints(
        context: Context,
        window: Window,
        layout: DialogLayout,
        maxWidth: Int?
    ) {
        // A max width of 0 skips all sizing, the soft input mode included; null instead falls back
        // to md_dialog_max_width below.
        if (maxWidth == 0) {
            return
        }
        window.setSoftInputMode(SOFT_INPUT_STATE_UNSPECIFIED or SOFT_INPUT_ADJUST_RESIZE)
        // If the window has no window manager, neither height nor width is constrained.
        window.windowManager?.let {
            val resources = context.resources
            val (screenWidth, screenHeight) = it.getWidthAndHeight()
            // For example, a 2000 px tall screen with a 48 px vertical margin gives a max height
            // of 2000 - 96 = 1904.
            layout.maxHeight = screenHeight - (2 * resources.getDimensionPixelSize(R.dimen.md_dialog_vertical_margin))
            val params = WindowManager.LayoutParams().apply {
                // Starts from the window's current attributes, so only the width changes when they
                // are assigned back.
                copyFrom(window.attributes)
            }
            val maxAllowedWidth = resources.run {
                screenWidth - (2 * getDimensionPixelSize(R.dimen.md_dialog_horizontal_margin))
            }
            // For example, with a 1080 px wide screen and a 32 px horizontal margin the cap is
            // 1016, so a requested 1200 becomes 1016, while a null request with a 560 px default
            // stays 560.
            params.width = (maxWidth ?: resources.getDimensionPixelSize(R.dimen.md_dialog_max_width))
                .coerceAtMost(maxAllowedWidth)
            window.attributes = params
        }
    }

    override fun setBackgroundColor(
        layout: DialogLayout,
        @ColorInt backgroundColor: Int,
        radius: Float
    ) {
        // A new drawable is built on each call and replaces whatever background the layout had.
        layout.background = GradientDrawable().apply {
            cornerRadius = radius
            setColor(backgroundColor)
        }
    }

    override fun onPreShow(dialog: MaterialDialog) {}

    override fun onDismiss(): Boolean {
        return false
    }
}
