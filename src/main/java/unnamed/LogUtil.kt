/*
 * Writes any value's text to the debug log under one fixed tag.
 */
package unnamed

import android.util.Log

object LogUtil {

    fun log(msg: Any?) {
        Log.d("partnerapp", msg.toString())
    }
}
