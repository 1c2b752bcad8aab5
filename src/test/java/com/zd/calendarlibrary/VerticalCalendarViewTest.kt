/*
 * Robolectric test of range selection in VerticalCalendarView. It drives taps both through real
 * clicks on the nested day grids and through onChildClick(month, index). The view is attached to a
 * set-up activity, and the main looper is idled so the outer and inner RecyclerViews have view
 * holders to click.
 */
package com.zd.calendarlibrary

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.zd.calendarlibrary.view.VerticalCalendarView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class VerticalCalendarViewTest {
    @Test
    fun aRangeRunsFromTheFirstToTheSecondTapInEitherOrderAndAtMost29Days() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = VerticalCalendarView(activity)
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        val events = mutableListOf<String>()
        view.setSelectedListener(object : VerticalCalendarView.SelectedListener {
            override fun onSelectionStarted() { events += "started" }
            override fun onSelectionCleared() { events += "cleared" }
        })
        // month 1 is last month: every day can be chosen
        fun index(day: Int) = view.months[1].days.indexOfFirst { it.type != 1 && it.day == day }
        // Sets day 1 before stepping back a month, then sets the day. Run on 31 March, it goes to
        // 1 March, then 1 February, then the given day.
        fun date(day: Int) = SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, day) }.time)
        // today lies ahead of the query range, so its cell does nothing; the 20th starts a range through the grid
        val grid = { month: Int -> view.recyclerView.findViewHolderForAdapterPosition(month)!!.itemView
            .findViewById<RecyclerView>(R.id.rv_days) }
        val today = view.months[0].days.indexOfFirst { it.isToday }
        grid(0).findViewHolderForAdapterPosition(today)!!.itemView.performClick()
        assertEquals(emptyList<String>(), events)
        grid(1).findViewHolderForAdapterPosition(index(20))!!.itemView.performClick()
        view.onChildClick(1, index(10))
        assertEquals(listOf("cleared", "started"), events)
        assertArrayEquals(arrayOf(date(10), date(20)), view.selectedDate)
        // The start, inner and end days carry three distinct type values, and a new first tap
        // resets the inner ones to 0.
        assertEquals(listOf(7, 5, 6), listOf(10, 15, 20).map { view.months[1].days[index(it)].type })

        // a new first tap clears the range; a second tap 30 or more days away is refused
        view.onChildClick(1, index(5))
        assertEquals(0, view.months[1].days[index(15)].type)
        // Any day of month 3 is more than 30 days from the 5th of month 1. The toast is shown, and
        // the selection keeps only the 5th.
        view.onChildClick(3, view.months[3].days.indexOfFirst { it.type == 0 })
        assertEquals("查询周期不能超过30天", ShadowToast.getTextOfLatestToast())
        assertArrayEquals(arrayOf(date(5)), view.selectedDate)
    }
}
