package unnamed

import com.zd.partnerapp.App

object AppInfo {

    /**
     * The installed package's version name, "" when it has none.
     */
    fun versionName(): String {
        val ctx = App.appContext
        // Asking for the app's own package, which is always installed; the null versionName of a
        // manifest without one becomes "".
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
    }
}
