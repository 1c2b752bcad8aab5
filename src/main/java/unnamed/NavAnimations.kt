package unnamed

import androidx.navigation.NavOptions
import com.zd.partnerapp.R

/**
 * defaultNavOptions builds a new NavOptions on each call.
 */
object NavAnimations {

    /**
     * Pages fade in and out, also when going back.
     */
    fun defaultNavOptions(): NavOptions = NavOptions.Builder()
        .setEnterAnim(R.anim.alpha_in)
        .setExitAnim(R.anim.alpha_out)
        .setPopEnterAnim(R.anim.alpha_in)
        .setPopExitAnim(R.anim.alpha_out)
        .build()
}
