package unnamed

import android.app.Dialog
import android.content.Context
import android.view.Window

object DialogHelper {

    /**
     * A plain dialog without a title; the caller sets its content view.
     */
    fun createDialog(context: Context): Dialog = Dialog(context).apply {
        // Must be called before any content view is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }
}
