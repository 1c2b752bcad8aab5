/*
 * Shows short toasts through the app context; null or empty text shows nothing.
 */
package unnamed

import android.widget.Toast
import com.zd.partnerapp.App

object ToastUtils {

    fun show(msg: CharSequence?) {
        if (msg.isNullOrEmpty()) return
        Toast.makeText(App.appContext, msg, Toast.LENGTH_SHORT).show()
    }
}
