/*
 * A singleton no-argument function that does nothing. ActViewModel passes it to launchOnlyresult.
 */
package com.zd.partnerapp.ui

object NoopCallback : Function0<Unit>{
    override fun invoke() {

    }
}
