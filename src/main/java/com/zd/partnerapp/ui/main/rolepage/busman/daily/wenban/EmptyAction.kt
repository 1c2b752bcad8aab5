/*
 * A no-op action, passed where launchOnlyresult expects a callback.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.wenban

object EmptyAction : () -> Unit {
    override fun invoke() {

    }
}
