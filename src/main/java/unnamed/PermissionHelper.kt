/*
 * A single shared instance drops the permissions already granted and reports ready at once when
 * none are left. Otherwise it stores the callback and requests the rest. The activity must forward
 * its onRequestPermissionsResult here, and results with another request code are ignored.
 */
package unnamed

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for the permissions not yet granted, then tells the callback: all granted, ready; any refused, exit.
 */
class PermissionHelper private constructor() {

    interface Callback {
        fun onPermissionsReady()

        fun onExit()
    }

    private var callback: Callback? = null

    fun requestPermissions(activity: Activity, permissions: Array<String>, callback: Callback) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback.onPermissionsReady()
            return
        }
        // Only one callback is held, so a second request before the result replaces the first,
        // which is then never called.
        this.callback = callback
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
    }

    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode != REQUEST_CODE) return
        val cb = callback
        // Cleared before the call, so a callback that starts a new request keeps the callback that
        // request stores.
        callback = null
        // An empty grantResults array passes all, so it reports ready.
        if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) cb?.onPermissionsReady() else cb?.onExit()
    }

    companion object {
        private const val REQUEST_CODE = 1001
        private val instance = PermissionHelper()

        @JvmStatic
        fun getInstance(): PermissionHelper = instance
    }
}
