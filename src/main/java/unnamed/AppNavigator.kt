/*
 * Starts the main, account and web activities through one helper that adds the flag a non-Activity
 * context needs.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zd.partnerapp.ui.MainActivity
import com.zd.partnerapp.ui.account.AccountActivity
import com.zd.partnerapp.ui.h5.X5WebActivity

object AppNavigator {

    fun navigateMain(context: Context) {
        start(context, Intent(context, MainActivity::class.java))
    }

    fun navigateLogin(context: Context) {
        start(context, Intent(context, AccountActivity::class.java))
    }

    /**
     * The bundle ("url", and optionally "title", "progress", "showToolbar") becomes the page's extras.
     */
    fun openWebPage(context: Context, bundle: Bundle) {
        start(context, Intent(context, X5WebActivity::class.java).putExtras(bundle))
    }

    private fun start(context: Context, intent: Intent) {
        // Without FLAG_ACTIVITY_NEW_TASK, starting an activity from an application or service
        // context fails; an Activity context starts it in its own task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
