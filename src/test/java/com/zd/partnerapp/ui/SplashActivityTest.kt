/*
 * Checks which screen SplashActivity leads to after its delay. It opens MainActivity when a user
 * is saved and the mTag flag in the trackTag store is true, and AccountActivity when either is
 * missing. opened() runs one splash through the timing and returns the class name of the screen it
 * started.
 */
package com.zd.partnerapp.ui

import android.os.Looper
import com.zd.partnerapp.ui.account.AccountActivity
import com.zd.partnerapp.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.PrefsStore
import unnamed.UserManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /** starts the splash, presses back, waits the second out and answers the screen it opened */
    private fun opened(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The back press has no visible effect. At 900 ms nothing is finished or started, but
        // after 200 ms more, 1100 ms in all, the splash has finished and started the next screen.
        splash.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertFalse(splash.isFinishing)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun opensMainForSavedUserWithTag() {
        UserManager.saveUser(MainTestSupport.user())
        PrefsStore.getInstance("trackTag").putBoolean("mTag", true)
        assertEquals(MainActivity::class.java.name, opened())
    }

    @Test
    fun opensAccountWithoutUserOrWithoutTag() {
        UserManager.logout()
        PrefsStore.getInstance("trackTag").putBoolean("mTag", true)
        assertEquals(AccountActivity::class.java.name, opened())
        UserManager.saveUser(MainTestSupport.user())
        PrefsStore.getInstance("trackTag").putBoolean("mTag", false)
        assertEquals(AccountActivity::class.java.name, opened())
    }
}

