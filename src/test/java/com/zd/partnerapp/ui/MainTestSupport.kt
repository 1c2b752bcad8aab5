package com.zd.partnerapp.ui

import android.Manifest
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.zd.partnerapp.R
import com.google.gson.Gson
import com.zd.partnerapp.moudle.net.api.bean.User
import com.blankj.utilcode.util.Utils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStub
import unnamed.UserManager
import java.time.Duration

/** shared steps of the page tests: the backend stand-in, a saved user, waiting on the app's requests */
object MainTestSupport {
    /** a plain activity in the app's theme, to host one page */
    class Host : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate, so the views the page inflates take the
            // app's attributes.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
    }

    /**
     * The default id 10001 is what the tests expect as push alias, analytics login id and token
     * suffix.
     */
    fun user(id: String = "10001"): User = Gson().fromJson(
        """{"employeeID":"$id","role":1,"phoneNo":"13800000001","lineid":"L12","companyId":"C1","motorcadeId":"M11"}""",
        User::class.java)

    /**
     * Port 0 takes any free port, and each test's setUp starts its own stub, whose URL is
     * published as the api.base property.
     */
    fun startStub(): BackendStub = BackendStub.start(0).also { System.setProperty("api.base", it.baseUrl()) }

    /** Main with a saved user and, unless [grant] is false, its permissions granted, so the upgrade check runs at once */
    fun launchMain(grant: Boolean = true): MainActivity {
        // utilcode is pointed at this test's Application before the user is saved, so the stores
        // belong to this test.
        Utils.init(RuntimeEnvironment.getApplication())
        UserManager.saveUser(user())
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** runs the main looper, and its clock for animations and countdowns, until the app's requests have answered */
    fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        // The deadline is wall-clock time because idleFor only moves the looper's fake clock. Each
        // pass sleeps 10 ms and advances the looper 20 ms, so 15 s of waiting covers at most about
        // 30 s of looper time.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }
}
