/*
 * Window helpers for drawing under the status bar. setTransparent makes the bar see-through, and
 * adjustPadding then moves a view below the bar by the height that getStatusBarHeight looks up.
 * That lookup uses the system resources until init swaps in the application's.
 */
package unnamed

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.core.view.WindowCompat

object StatusBarHelper {

    private var resources: Resources = Resources.getSystem()

    /**
     * Lets the page draw under a transparent status bar.
     */
    fun setTransparent(activity: Activity) {
        val window = activity.window
        // The status bar colour only takes effect with the translucent flag cleared and the window
        // drawing system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // The flags are ORed in so that those already set stay.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * isLight true: a light bar with dark icons; false: light icons.
     */
    fun setLightStatusBar(activity: Activity, isLight: Boolean) {
        val window = activity.window
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = isLight
    }

    /**
     * Moves the view's content down by the status bar's height.
     */
    fun adjustPadding(view: View) {
        // Each call adds the height again, so a view padded twice moves down twice.
        view.setPadding(
            view.paddingLeft, view.paddingTop + getStatusBarHeight(),
            view.paddingRight, view.paddingBottom
        )
    }

    fun init(activity: Activity) {
        resources = activity.applicationContext.resources
    }

    fun getStatusBarHeight(): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
