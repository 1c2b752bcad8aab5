/*
 * Shows a vertically scrolling, month-by-month calendar that grows toward either future or past
 * months and lets the user pick one day. Construction reads the direction flag and inflates the
 * RecyclerView. No months exist until setForwardAndInit runs initCalendar and then
 * setupRecyclerView, which first assign the lateinit calendar, layoutManager and adapter.
 * initCalendar fills monthList with 13 months, and a shared Calendar cursor is left on the next
 * month to build; scroll listeners later append 12 more months at a time from that cursor.
 * MonthAdapter renders monthList and reports day taps to onChildClick, which updates cell types
 * and the selected date, then notifies the DateSelectListener.
 */
package com.zd.partnerapp.widget

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zd.calendarlibrary.adapter.MonthAdapter
import com.zd.partnerapp.R
import unnamed.CalendarDay
import unnamed.CalendarMonth
import unnamed.DateFactory
import java.util.ArrayList
import java.util.Calendar

class VerticalCalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), MonthAdapter.ChildClickListener {



    /**
     * Set in readAttributes during construction from the inflated layout; it stays null if that
     * layout has no rv_calendar view.
     */
    var recyclerView: RecyclerView? = null

    /**
     * Handed to MonthAdapter, so months added here reach the screen after a notify; a month's
     * index here is also the parentPos that onChildClick receives.
     */
    private val monthList: ArrayList<CalendarMonth> = ArrayList()


    lateinit var layoutManager: LinearLayoutManager
    /**
     * Cursor on the first day of a month; each build loop reads its year and month, then steps it
     * one month forward or back, so after any batch it points at the next month to generate.
     */
    lateinit var calendar: Calendar
    /**
     * True builds and grows toward future months, false toward past ones; read from the
     * vcv_forward attribute, then replaced by setForwardAndInit.
     */
    private var forward: Boolean = false
    /**
     * Today's date as captured in initCalendar; the month uses Calendar's zero-based numbering,
     * which is why titles and DateFactory add 1.
     */
    private var currentMonth: Int = 0
    private var currentDay: Int = 0
    private var currentYear: Int = 0
    /**
     * Cell currently marked selected, kept so its type can be reset to 0 when another day is
     * chosen.
     */
    private var selectedEntry: CalendarDay? = null
    /**
     * Null until a day is selected or after it is cleared; checking selectedYear alone is enough
     * because onChildClick sets and resets all three selected fields together.
     */
    val selectDate: Bundle? get() = if (selectedYear == -1) null else bundleOf("year" to selectedYear, "month" to selectedMonth, "day" to selectedDay)
    private var selectedDay: Int = -1
    private var selectedMonth: Int = -1
    private var selectedYear: Int = -1

    init {
        readAttributes(attrs)
    }

    /**
     * Putting the cursor on day 1 means DAY_OF_WEEK describes the month's first day, and adding
     * months from day 1 never lands on a clipped day such as the 31st.
     */
    private fun initCalendar() {
        calendar = Calendar.getInstance()

        val y = calendar.get(Calendar.YEAR)
        val m = calendar.get(Calendar.MONTH)
        val d = calendar.get(Calendar.DAY_OF_MONTH)
        currentYear = y
        currentMonth = m
        currentDay = d
        calendar.set(y, m, 1)
        if (forward) {
            initFutureMonths()
        } else {
            initPastMonths()
        }
    }
    
    /**
     * Past mode uses reverseLayout, so index 0 (the current month) sits at the bottom and older
     * months, added later in the list, appear above it; each mode gets the listener for the end
     * where its list grows.
     */
    private fun setupRecyclerView() {
        if (forward) {
            recyclerView?.addOnScrollListener(createAfterScrollListener())
            layoutManager = LinearLayoutManager(context)
        } else {
            recyclerView?.addOnScrollListener(createBeforeScrollListener())
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
        }
        recyclerView?.layoutManager = layoutManager
        adapter = MonthAdapter(context, monthList)
        adapter.setChildClickListener(this)
        recyclerView?.adapter = adapter
    }

    private fun appendFutureMonths(){
        val startPosition: Int = monthList.size
        // Stops growth by year distance of the cursor. Example: starting in March of year Y, init
        // leaves the cursor at April Y+1; two appends move it to April Y+2 and then April Y+3,
        // where the difference 3 blocks further batches.
        if (calendar.get(Calendar.YEAR) - currentYear > 2) return
        for (i in 0..11){
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val dayList: MutableList<CalendarDay> = ArrayList()
            val calendarMonth = CalendarMonth()
            calendarMonth.setMonth(month)
            val count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a month starting on a
            // Wednesday (4) gets 3 blank cells.
            val firstDayInWeek = calendar.get(Calendar.DAY_OF_WEEK)

            // blank cells before the first day of the month
            for (j in 1 until firstDayInWeek) {
                val blankDay = CalendarDay()
                blankDay.type = 1
                dayList.add(blankDay)
            }

            for (j in 1..count) {
                val day = CalendarDay()
                // monthIndex equals the month's index in monthList, because startPosition is
                // the list size before this batch.
                day.monthIndex = startPosition + i
                day.day = j
                day.date = DateFactory.create(year, month + 1, j)
                day.type = 0
                dayList.add(day)
            }

            // Appended months always show the year in the title and never set isToday or the
            // disabled type, since they lie past the 13 months built at init.
            calendarMonth.title = "$year" + "年" + (month + 1) + "月"
            calendarMonth.days = dayList
            calendarMonth.year = year
            monthList.add(calendarMonth)
            calendar.add(Calendar.MONTH, 1)
        }
        // The refresh is posted so it runs after the current scroll-state callback has returned,
        // not inside it.
        post {
            adapter.notifyDataSetChanged()
        }

    }

    private fun appendPastMonths(){
        val startPosition: Int = monthList.size
        // Mirror of the future cap: the batch is skipped once the cursor's year is more than two
        // years before today's year.
        if (currentYear-calendar.get(Calendar.YEAR) > 2)return
        for (i in 0..11){
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val dayList: MutableList<CalendarDay> = ArrayList()
            val calendarMonth = CalendarMonth()
            calendarMonth.setMonth(month)
            val count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            val firstDayInWeek = calendar.get(Calendar.DAY_OF_WEEK)

            // blank cells before the first day of the month
            for (j in 1 until firstDayInWeek) {
                val blankDay = CalendarDay()
                blankDay.type = 1
                dayList.add(blankDay)
            }

            for (j in 1..count) {
                val day = CalendarDay()
                day.monthIndex = startPosition + i
                day.day = j
                day.date = DateFactory.create(year, month + 1, j)
                day.type = 0
                dayList.add(day)
            }

            calendarMonth.title = "$year" + "年" + (month + 1) + "月"
            calendarMonth.days = dayList
            calendarMonth.year = year
            monthList.add(calendarMonth)
            // Stepping backward keeps monthList ordered newest to oldest, which the reversed
            // layout shows bottom to top.
            calendar.add(Calendar.MONTH, -1)
        }
        post {
            adapter.notifyDataSetChanged()
        }

    }

    private fun createBeforeScrollListener(): RecyclerView.OnScrollListener{



        return object : RecyclerView.OnScrollListener() {

            //newState
            //idle 当手指没有点击在屏幕上 并且 已经停止滚动的时候
            //Dragging 当手指点击在屏幕上时发生
            //settling 手指不点击在屏幕上时发生 但是还在滚动
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val childCount = layoutManager.childCount //数量任意
                val itemCount = layoutManager.itemCount //总量，固定为数据源总量
                val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                // Loads only after scrolling stops. With itemCount 13 and two children,
                // lastVisible 10 gives 10+2-13 = -1 > -2 and appends, while 9 gives -2 and does
                // not; in the reversed layout the last positions are the oldest months at the top.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //滑动停止，加载数据
                    if (lastVisiblePosition + childCount - itemCount > -2) {
                        //加载下一页的数据到adapter中去
                        appendPastMonths()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        }
    }


    private fun initFutureMonths() {
        // Builds 13 months, the current one plus twelve ahead; monthIndex = i matches the list
        // position because this runs on an empty monthList.
        for (i in 0..12) {
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val dayList: MutableList<CalendarDay> = ArrayList()
            val calendarMonth = CalendarMonth()
            calendarMonth.setMonth(month)
            val count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            val firstDayInWeek = calendar.get(Calendar.DAY_OF_WEEK)
            for (j in 1 until firstDayInWeek) {
                val blankDay = CalendarDay()
                blankDay.type = 1
                dayList.add(blankDay)
            }

            for (j in 1..count) {
                val day = CalendarDay()
                day.monthIndex = i
                day.day = j
                // Year and month must match as well, since the same day number recurs in every
                // month.
                day.isToday = year == currentYear && month == currentMonth && j == currentDay
                // days before today in the current month are disabled
                if (j < currentDay && month == currentMonth && year == currentYear) {
                    day.type = 4
                } else {
                    day.type = 0
                }
                dayList.add(day)
            }
            // Months in the current year show only the month number; other months are prefixed
            // with the year.
            val title = if (year == currentYear) {
                "${(month + 1)}月"
            } else {
                "$year" + "年" + (month + 1) + "月"
            }
            calendarMonth.title = title
            calendarMonth.days = dayList
            calendarMonth.year = year
            monthList.add(calendarMonth)
            calendar.add(Calendar.MONTH, 1)
        }
    }


    private fun initPastMonths() {
        // Same 13-month build as initFutureMonths, but stepping back, so index 0 is the current
        // month and index 12 is the same month one year earlier.
        for (i in 0..12) {
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val dayList: MutableList<CalendarDay> = ArrayList()
            val calendarMonth = CalendarMonth()
            calendarMonth.setMonth(month)
            val count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            val firstDayInWeek = calendar.get(Calendar.DAY_OF_WEEK)
            for (j in 1 until firstDayInWeek) {
                val blankDay = CalendarDay()
                blankDay.type = 1
                dayList.add(blankDay)
            }

            for (j in 1..count) {
                val day = CalendarDay()
                day.monthIndex = i
                day.day = j
                day.isToday = year == currentYear && month == currentMonth && j == currentDay
                // days after today in the current month are disabled
                if (j > currentDay && month == currentMonth && year == currentYear) {
                    day.type = 4
                } else {
                    day.type = 0
                }
                dayList.add(day)
            }
            val title = if (year == currentYear) {
                "${(month + 1)}月"
            } else {
                "$year" + "年" + (month + 1) + "月"
            }
            calendarMonth.title = title
            calendarMonth.days = dayList
            calendarMonth.year = year
            monthList.add(calendarMonth)
            calendar.add(Calendar.MONTH, -1)
        }
    }

    /**
     * Runs from init, so the RecyclerView exists right after construction; also returns the
     * TypedArray, which is recycled once the single flag is read.
     */
    private fun readAttributes(attrs: AttributeSet?) {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.VerticalCalendarView
        ).also {
            forward = it.getBoolean(R.styleable.VerticalCalendarView_vcv_forward, false)
        }.recycle()

        // With attachToRoot true, inflate adds the layout under this FrameLayout and returns this
        // view, so findViewById searches the new children.
        recyclerView = LayoutInflater.from(context).inflate(R.layout.vertical_calendar_layout, this,true).findViewById(R.id.rv_calendar)


    }

    /**
     * initCalendar has to fill monthList and the cursor before setupRecyclerView builds the
     * adapter over that list. A second call appends another 13 months and adds another scroll
     * listener.
     */
    fun setForwardAndInit(forward: Boolean) {
        this.forward = forward
        initCalendar()
        setupRecyclerView()
    }


    /**
     * Created in setupRecyclerView; the append methods and onChildClick use it, so they depend on
     * setForwardAndInit having run.
     */
    lateinit var adapter: MonthAdapter

    private var selectedListener: DateSelectListener? = null

    /**
     * The callbacks carry no arguments; a receiver reads selectDate to get the chosen day.
     */
    fun setSelectedListener(listener: DateSelectListener?) {
        selectedListener = listener
    }

    private fun createAfterScrollListener(): RecyclerView.OnScrollListener{


        return object : RecyclerView.OnScrollListener() {

            //newState
            //idle 当手指没有点击在屏幕上 并且 已经停止滚动的时候
            //Dragging 当手指点击在屏幕上时发生
            //settling 手指不点击在屏幕上时发生 但是还在滚动
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val childCount = layoutManager.childCount //数量任意
                val itemCount = layoutManager.itemCount //总量，固定为数据源总量
                val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //滑动停止，加载数据
                    if (firstVisiblePosition + childCount - itemCount > -2) {
                        //加载下一页的数据到adapter中去
                        appendFutureMonths()

                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        }
    }

    /**
     * parentPos indexes monthList and childPos indexes that month's days, blank cells included,
     * matching the lists built above.
     */
    override fun onChildClick(parentPos: Int, childPos: Int) {
        val monthBean = monthList[parentPos]
        val calendarDay = monthBean.days[childPos]

        // state 3 marks the selected day; clicking it again clears the selection
        if (calendarDay.type == 3) {
            selectedDay = -1
            selectedMonth = -1
            selectedYear = -1
            calendarDay.type = 0
            selectedEntry = null
            selectedListener?.onDateCleared()
        } else {
            selectedYear = monthBean.year
            selectedMonth = monthBean.month
            selectedDay = calendarDay.day

            calendarDay.type = 3
            // The old selection is reset after the new cell is marked; the same cell never reaches
            // this branch, because a type-3 cell takes the clearing path.
            selectedEntry?.type = 0
            selectedEntry = calendarDay
            selectedListener?.onDateSelected()
        }
        // The whole data set is refreshed, since the old and new selected cells can be in
        // different months.
        adapter.notifyDataSetChanged()
    }


    /**
     * Implemented by the host to react to the selection changes that onChildClick reports.
     */
    interface DateSelectListener {
        fun onDateSelected()
        fun onDateCleared()
    }
}
