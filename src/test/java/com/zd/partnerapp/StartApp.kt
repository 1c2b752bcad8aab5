/*
 * Keeps its own stack of running activities, each an ActivityController with its request code and
 * caller. After every command, settle runs the main looper in steps of at most 50 ms. It turns
 * activities the app started into new controllers, pops finishing ones and hands their results
 * down, and prints new toasts. The screen is printed only if its text changed. Views are found by
 * id name or by shown text, in the showing dialogs newest first, then in the top activity.
 */
package com.zd.partnerapp

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.igexin.sdk.PushManager
import com.zd.partnerapp.ui.qr.QrActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The start command's device (not a test: run by start.sh through JUnitCore). Robolectric boots the app from its manifest,
 * App first, then the launcher activity; this class does the rest of a device's part: it starts the activities that the app
 * asks for, hands results back, and reads typed lines (see HELP), printing what the screen shows after each one.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    /**
     * A requestCode of -1 marks an activity not started for a result. caller is the activity that
     * asked, and it is checked again before a result is delivered.
     */
    private class Running(val controller: ActivityController<out Activity>, val requestCode: Int, val caller: Activity?)

    private val app get() = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<Running>()
    /**
     * How many toasts have been printed; when several new ones appear between checks, only the
     * latest text is printed.
     */
    private var toasts = 0
    private var shown = ""

    @Test
    fun start() {
        // the person at the device allows what the app asks for
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, -1, null)
        settle(300)
        show()
        val input = System.`in`.bufferedReader()
        while (stack.isNotEmpty()) {
            print("> ")
            val line = input.readLine()?.trim() ?: break
            val cmd = line.substringBefore(' ')
            // The first word is the command and the rest its argument, empty when there is no
            // space. For example, "type et_name hello" gives the id et_name and the text hello.
            val arg = line.substringAfter(' ', "")
            try {
                // tap tries the word as a view id and falls back to shown text. type, pull and
                // swipe cast the found view, so a view of the wrong kind fails with
                // ClassCastException.
                when (cmd) {
                    "tap" -> runCatching { find(arg) }.getOrNull()?.let { tap(it, arg) } ?: tapText(arg)
                    "type" -> (find(arg.substringBefore(' ')) as EditText).setText(arg.substringAfter(' ', ""))
                    "pull" -> (find(arg) as RefreshLayout).autoRefresh()
                    "swipe" -> (find(arg.substringBefore(' ')) as ViewPager).setCurrentItem(arg.substringAfter(' ').toInt(), true)
                    "back" -> top().onBackPressed()
                    "wait" -> settle(arg.toLong())
                    "show" -> show()
                    "png" -> png(arg)
                    "push" -> println("push delivered: " + PushManager.getInstance().deliver(top(), arg.toByteArray()))
                    "scan" -> top().also { require(it is QrActivity) { "scan reads on the QR page" } }.run { setResult(Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", arg)); finish() }
                    "quit" -> return
                    "" -> {}
                    else -> println(HELP)
                }
            } catch (e: Exception) {
                // Any failure is printed and the loop goes on, so one bad command does not end the
                // session.
                println("! ${e.javaClass.simpleName}: ${e.message}")
            }
            // Every command, even an unknown one, gets 300 ms for the app to react before the
            // screen is compared.
            settle(300)
            if (stack.isNotEmpty()) screen().let { if (it != shown) show(it) }
        }
        if (stack.isEmpty()) println("(the app has no activity left)")
    }

    private fun top(): Activity = stack.last().controller.get()

    private fun launch(intent: Intent, requestCode: Int, caller: Activity?) {
        // an intent for another app (the package installer, a dialler): shown, not followed
        if (intent.component == null) return println("intent for the system: ${intent.action} ${intent.dataString} ${intent.type}")
        // With CLEAR_TASK, every running activity is finished and taken off the stack before the
        // new one starts.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            while (stack.isNotEmpty()) stack.removeAt(stack.size - 1).controller.get().finish()
        }
        stack.lastOrNull()?.controller?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        stack.add(Running(Robolectric.buildActivity(type, intent).setup(), requestCode, caller))
    }

    /** Lets `ms` of the app's time pass: the main looper runs, the app's own threads get real time, activities come and go. */
    private fun settle(ms: Long) {
        // Time goes in steps of at most 50 ms, so 120 runs as 50, 50 and 20. Each step advances
        // the looper's clock, sleeps the same real time for the app's own threads, then idles
        // again to run what they posted.
        var left = ms
        do {
            val step = minOf(left, 50L)
            shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS)
            Thread.sleep(step)
            shadowOf(Looper.getMainLooper()).idle()
            left -= step
            // Started activities are taken in before finished ones are popped. The loop repeats
            // until the top activity neither starts anything nor is finishing.
            while (stack.isNotEmpty()) {
                val forResult = shadowOf(top()).nextStartedActivityForResult
                val plain = shadowOf(app).nextStartedActivity
                // The current top is recorded as the caller, so its result later goes back to it.
                if (forResult != null) { launch(forResult.intent, forResult.requestCode, top()); continue }
                if (plain != null) { launch(plain, -1, null); continue }
                val done = stack.last()
                if (!done.controller.get().isFinishing) break
                stack.removeAt(stack.size - 1)
                val result = shadowOf(done.controller.get())
                done.controller.pause().stop().destroy()
                val below = stack.lastOrNull() ?: break
                // A result is delivered only for a request code of 0 or more, and only when the
                // activity now exposed is the one that asked.
                if (done.requestCode >= 0 && done.caller === below.controller.get()) {
                    shadowOf(below.controller.get()).receiveResult(done.controller.intent, result.resultCode, result.resultIntent)
                }
                below.controller.restart().resume()
            }
            reportToasts()
        } while (left > 0 && stack.isNotEmpty())
    }

    private fun reportToasts() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            println("toast: ${ShadowToast.getTextOfLatestToast()}")
        }
    }

    private fun roots(): List<View> {
        // Only dialogs that are still showing and attached count. The list is reversed so the last
        // dialog shown comes first, ahead of the activity's decor view.
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing && it.window?.decorView?.isAttachedToWindow == true }.reversed()
        return dialogs.mapNotNull { it.window?.decorView } + top().window.decorView
    }

    /** Taps the first shown view that reads `text`, or its nearest ancestor that takes clicks, or its row in a list. */
    private fun tapText(text: String) {
        // Searches depth-first in child order, skipping hidden subtrees; only an exact text match
        // counts.
        fun search(view: View): View? = when {
            !view.isShown -> null
            view is TextView && view.text?.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { search(view.getChildAt(it)) }
            else -> null
        }
        var view: View = roots().firstNotNullOfOrNull { search(it) } ?: throw IllegalArgumentException("no view '$text' on screen")
        while (!view.isClickable) {
            val parent = view.parent as? View ?: throw IllegalArgumentException("'$text' does not take clicks")
            // A row in an AdapterView gets an item click with its position and id, so the list's
            // item listener runs.
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(view)
                parent.performItemClick(view, position, parent.getItemIdAtPosition(position))
                return
            }
            view = parent
        }
        tap(view, text)
    }

    private fun tap(view: View, name: String) {
        require(view.isEnabled) { "'$name' is disabled" }
        view.performClick()
    }

    private fun find(name: String): View {
        // The name resolves as an id resource of the app's package, and the first shown match in
        // roots() order is taken.
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        return roots().firstNotNullOfOrNull { root -> root.findViewById<View>(id)?.takeIf { it.isShown } }
            ?: throw IllegalArgumentException("no view '$name' on screen")
    }

    private fun show(now: String = screen()) {
        shown = now
        print(now)
    }

    private fun screen() = StringBuilder().apply {
        append("== ${top().javaClass.simpleName}" + ((top() as? FragmentActivity)?.let { " " + fragments(it.supportFragmentManager.fragments) } ?: "") + "\n")
        roots().forEach { print(it, "  ", this) }
    }.toString()

    /**
     * Only visible fragments are listed, with visible children in brackets, so a fragment holding
     * two shows as Outer[InnerA InnerB].
     */
    private fun fragments(list: List<Fragment>): String = list.filter { it.isVisible }.joinToString(" ") {
        it.javaClass.simpleName + fragments(it.childFragmentManager.fragments).let { c -> if (c.isEmpty()) "" else "[$c]" }
    }.trim()

    private fun print(view: View, indent: String, out: StringBuilder) {
        if (!view.isShown) return
        // getResourceEntryName throws for an id that is not a resource, so such views get no name.
        val name = if (view.id > 0) runCatching { app.resources.getResourceEntryName(view.id) }.getOrNull() else null
        // Uses the text when it is not blank, else the hint in parentheses, so an empty field with
        // hint Phone prints (Phone).
        val text = (view as? TextView)?.let { it.text?.toString()?.takeIf { t -> t.isNotBlank() } ?: it.hint?.let { h -> "($h)" } }
        // A view gets a line if it shows text or is a named clickable view. Children print at the
        // same indent, so the output is flat.
        if (text != null || (name != null && view.isClickable)) {
            out.append(indent + listOfNotNull(name?.let { "[$it]" }, text, if ((view as? CompoundButton)?.isChecked == true) "(checked)" else null, if (view.isEnabled) null else "(disabled)").joinToString(" ") + "\n")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), indent, out)
    }

    private fun png(path: String) {
        val root = top().window.decorView
        // The bitmap is at least 1 by 1 pixel, since createBitmap refuses a zero size before
        // layout.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Dialogs are drawn oldest first over the activity, so the newest ends on top, each one
        // centred. For example, a 600 px dialog on a 720 px screen starts at 60 px.
        roots().dropLast(1).reversed().forEach { d ->
            val canvas = Canvas(bitmap)
            canvas.translate((root.width - d.width) / 2f, (root.height - d.height) / 2f)
            d.draw(canvas)
        }
        FileOutputStream(File(path).absoluteFile).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${File(path).absolutePath} (${bitmap.width}x${bitmap.height})")
    }

    companion object {
        const val HELP = "tap ID | type ID TEXT | pull ID | swipe ID N | back | wait MS | show | png FILE | push JSON | scan TEXT | quit"
    }
}
