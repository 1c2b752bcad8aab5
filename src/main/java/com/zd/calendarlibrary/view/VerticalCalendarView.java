/*
 * Shows a vertically scrolling month calendar that starts at the current month and runs backwards
 * in time, and lets the user pick a date range of at most 30 days with two taps. initMonths builds
 * thirteen CalendarMonth entries from the shared calendar field. setupRecyclerView hands that list
 * to a MonthAdapter in a reversed vertical list, and scrolling toward older months calls
 * loadMoreMonths to append twelve more from where the calendar stopped. Taps arrive in
 * onChildClick as a month index (row) and a cell index (column): the first tap marks a start, the
 * second paints the range by changing each CalendarDay's type, and the next tap clears it through
 * clearSelection. getSelectedDate turns the stored year, month and day fields back into formatted
 * strings.
 */
package com.zd.calendarlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zd.calendarlibrary.R;
import com.zd.calendarlibrary.adapter.MonthAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.CalendarDay;
import unnamed.CalendarMonth;
import unnamed.DateFactory;
import unnamed.DateUtils;

public class VerticalCalendarView extends FrameLayout implements MonthAdapter.ChildClickListener{
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public MonthAdapter adapter;
    /**
     * Index 0 is the current month and each higher index is one month earlier. The monthIndex of
     * every real CalendarDay equals the index of its month in this list.
     */
    public List<CalendarMonth> months = new ArrayList<>();
    /**
     * Shared cursor. After initMonths and after each loadMoreMonths it points at day 1 of the next
     * older month still to be built, so loadMoreMonths depends on initMonths having run first.
     */
    public Calendar calendar;
    public int currentYear;//今天的年月日
    /**
     * Zero-based month from Calendar.MONTH, like every month value stored in this class,
     * firstMonth and secondMonth included.
     */
    public int currentMonth;
    public int currentDay;
    public int firstYear;//选中的开始日期的年份
    public int firstMonth;//选中的开始日期的月份
    public int firstDay;//选中的开始日期的日
    public int secondYear;//选中的结束日期的年份
    public int secondMonth;//选中的结束日期的月份
    public int secondDay;//选中的结束日期的日
    /**
     * A row indexes months and a column indexes that month's day list, leading blank cells
     * included; -1 means nothing is stored. The second pair holds the clicked cell of the second
     * tap and is not reordered by date.
     */
    public int firstColumn = -1;
    public int firstRow= -1;
    public int secondColumn= -1;
    public int secondRow= -1;
    /**
     * True when the next tap starts a new selection; false between a first tap and an accepted
     * second tap.
     */
    public boolean isAwaitingFirst = true;
    public SelectedListener selectedListener;//对外公开的选择日期监听

    /**
     * Must run after initMonths. The adapter receives the months list, which loadMoreMonths later
     * appends to before calling notifyDataSetChanged.
     */
    public final void setupRecyclerView(){
        // reverseLayout true puts index 0, the current month, at the bottom, so older months lie
        // above it.
        layoutManager = new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MonthAdapter(getContext(),months);
        adapter.setChildClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // In the reversed layout, dy < 0 means scrolling upward, toward older months.
                if(dy < 0){
                    int childCount = layoutManager.getChildCount();
                    int itemCount = layoutManager.getItemCount();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    layoutManager.findFirstVisibleItemPosition();
                    // Loads when the last visible position plus the visible child count passes the
                    // item count. For example, with 13 items and 2 children shown, position 12
                    // triggers it (12 + 2 > 13) but position 11 does not (13 > 13 fails).
                    if(lastVisibleItemPosition + childCount > itemCount){
                        loadMoreMonths();
                    }
                }
            }
        });
    }


    /**
     * Inflation comes first so that rv_calendar exists, and the months must be built before
     * setupRecyclerView creates the adapter.
     */
    public final void initView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_calendar,this,true);
        recyclerView = view.findViewById(R.id.rv_calendar);
        initMonths();
        setupRecyclerView();

    }

    public final void initMonths() {
        calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        this.currentYear = currentYear;
        this.currentMonth = currentMonth;
        this.currentDay = currentDay;
        // Day 1 is needed so that DAY_OF_WEEK below gives the month's starting weekday, and so
        // that adding -1 month never has to clamp the day of month.
        calendar.set(currentYear,currentMonth,1);//把日期设置为本月第一天
        //初始化显示13个月的视图 今天所属月份算一个月，往前推12个月
        for (int i = 0; i <= 12; i++) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            List<CalendarDay> days = new ArrayList<>();
            CalendarMonth calendarMonth = new CalendarMonth();
            calendarMonth.setMonth(month);
            // getActualMaximum gives this month's real length, e.g. 29 for a leap-year February.
            int dayNumber = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            //当前月份的第一天是星期几从星期天是1开始，减1的话星期天为0，便于计算
            int week = calendar.get(Calendar.DAY_OF_WEEK)-1;
            //在月份开始前补齐空白天
            for (int j = 0; j < week; j++) {
                // Padding cells get type 1 and no monthIndex, day or date. A month starting on a
                // Wednesday (DAY_OF_WEEK 4) gets 3 of them, so its day 1 sits at column 3.
                CalendarDay day = new CalendarDay();
                day.setType(1);
                days.add(day);
            }
            //开始填充真正的日期数据
            for (int j = 1; j <= dayNumber; j++) {
                CalendarDay day = new CalendarDay();
                day.setMonthIndex(i);//day设置的monthIndex与其所在monthList在adapter中的index是同样的值，便于之后的处理
                day.setDay(j);
                // Month is passed as month + 1 because Calendar.MONTH is zero-based.
                day.setDate(DateFactory.create(year,month+1,j));
                if(year == currentYear && month == currentMonth && j == currentDay){
                    day.setToday(true);
                }else{
                    day.setToday(false);
                }
                //处理还没到的时间的灰色不可点击状态
                if(j >= currentDay && month ==  currentMonth && year == currentYear){//到达现在的日期时,用于区分前一年的12月和这一年的12月
                    // Today and the later days of the current month get type 4. The year check
                    // keeps the month twelve steps back, which has the same month number one year
                    // earlier, at type 0.
                    day.setType(4);
                }
                else{
                    day.setType(0);
                }
                days.add(day);
            }

            int listYear = calendar.get(Calendar.YEAR);
            int listMonth = calendar.get(Calendar.MONTH);
            String curMonth;
            // Only months of the current year use the short name. A month of the previous year
            // gets a title built as year + 年 + (month + 1) + 月.
            if(listYear == currentYear){
                curMonth = getMonthName(listMonth);
            }else{
                curMonth = listYear +"年"+ (listMonth+1) +"月";
            }
            calendarMonth.setTitle(curMonth);
            calendarMonth.setDays(days);
            calendarMonth.setYear(listYear);//存入这个月的年份值
            months.add(calendarMonth);
            calendar.add(Calendar.MONTH, -1);//日历物体往前推一个月
        }
    }

    /**
     * Maps a zero-based Calendar.MONTH value to its Chinese month name; anything outside 0..11
     * returns an empty string.
     */
    public final String getMonthName(int index) {
        switch (index) {
            case 0:
                return "一月";
            case 1:
                return "二月";
            case 2:
                return "三月";
            case 3:
                return "四月";
            case 4:
                return "五月";
            case 5:
                return "六月";
            case 6:
                return "七月";
            case 7:
                return "八月";
            case 8:
                return "九月";
            case 9:
                return "十月";
            case 10:
                return "十一月";
            case 11:
                return "十二月";
            default:
                return "";
        }
    }

    /**
     * 确保calendar中的时间是要加载月的第一天
     */
    public void loadMoreMonths(){
        // startIndex makes the new days' monthIndex continue the list's indices, e.g. 13 for the
        // first month appended after initMonths.
        int startIndex = months.size();
        int scrollYear = calendar.get(Calendar.YEAR);
        // Stops once the next month to build lies ten or more calendar years before the current
        // year. Only years are compared, so a batch that starts nine years back can run on into
        // the tenth year.
        int yearsBack = currentYear - scrollYear;
        if( yearsBack > 9){
            return;
        }
        for(int i = 0;i < 12;i++){
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            List<CalendarDay> days = new ArrayList<>();
            CalendarMonth calendarMonth = new CalendarMonth();
            calendarMonth.setMonth(month);
            int dayNumber = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            int week = calendar.get(Calendar.DAY_OF_WEEK)-1;
            //在月份开始前补齐空白天
            for (int j = 0; j < week; j++) {
                CalendarDay day = new CalendarDay();
                day.setType(1);
                days.add(day);
            }
            //开始填充真正的日期数据
            for (int j = 1; j <= dayNumber; j++) {
                CalendarDay day = new CalendarDay();
                day.setMonthIndex(startIndex+i);
                day.setDay(j);
                day.setDate(DateFactory.create(year,month+1,j));
                // Appended months lie wholly in the past, so every real day starts at type 0 and
                // every title carries the year.
                day.setType(0);
                days.add(day);
            }
            int listYear = calendar.get(Calendar.YEAR);
            int listMonth = calendar.get(Calendar.MONTH);
            calendarMonth.setTitle(listYear+"年"+(listMonth+1)+"月");
            calendarMonth.setDays(days);
            calendarMonth.setYear(listYear);//存入这个月的年份值
            months.add(calendarMonth);
            calendar.add(Calendar.MONTH, -1);//日历物体往前推一个月
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Each constructor runs initView, so the calendar is built and attached as soon as the view is
     * created.
     */
    public VerticalCalendarView(Context context) {
        super(context);
        initView();
    }

    public VerticalCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VerticalCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /*
        状态表 ：
        0.无选择
        1.无效
        3.选中第一个
        4.已占用 （不可点击）
        5.已选择内容 （范围内）
        6.选中第二个 （结束日期）
        7.选中第一个 （开始日期）

        第二次点击时，开始日期和结束日期设置为7、6，中间日期设置为5
     */
    @Override
    public void onChildClick(int monthIndex, int dayIndex) {
        // A repeat tap on the stored first cell while the second tap is awaited is ignored, so a
        // zero-length range is never built.
        if(!isAwaitingFirst && monthIndex == firstRow && dayIndex == firstColumn)//点击的日期是已选中第一个的情况下，直接过滤该事件的处理
            return;
        CalendarMonth calendarMonth = months.get(monthIndex);
        CalendarDay calendarDay = calendarMonth.getDays().get(dayIndex);
        int monthYear = calendarMonth.getYear();
        int month = calendarMonth.getMonth();
        int day = calendarDay.getDay();
        if(isAwaitingFirst){
            // On this path isAwaitingFirst is still true, so clearSelection erases any finished
            // range and fires onSelectionCleared before onSelectionStarted.
            this.clearSelection();
            if(selectedListener != null)
                selectedListener.onSelectionStarted();
            firstYear = monthYear;
            firstMonth = month;
            firstDay = day;
            // Type 3 marks a lone start; when the range is completed, the range painting below
            // gives this cell type 7 or 6.
            calendarDay.setType(3);
            adapter.notifyItemChanged(monthIndex);//刷新状态
            firstRow = monthIndex;
            firstColumn = dayIndex;
            isAwaitingFirst = false;
        }else if(firstRow != -1 && firstColumn != -1){
                    //判断日期间隔 是否大于30天
                    Date date1 = new Date(firstYear,firstMonth,firstDay);
                    // Both dates are built the same way, from the year, the zero-based month and
                    // the day. The code reads a negative daysBetween result as the second tap
                    // being the earlier date.
                    Date date2 = new Date(monthYear,month,day);
                    int valDays = DateUtils.daysBetween(date1,date2);
                    // A gap of at most 29 days is accepted, so a range spans up to 30 days
                    // inclusive. On rejection the first date stays and the view keeps waiting for
                    // a second tap.
                    if(Math.abs(valDays) > 29){//日期必须小于30天
                        Toast.makeText(getContext(),"查询周期不能超过30天",Toast.LENGTH_SHORT).show();
                        return;
                    }else{
                        secondYear = monthYear;
                        secondMonth = month;
                        secondDay = day;
                        // After this choice, start always refers to the earlier date (larger month
                        // index) and target to the later one (smaller index).
                        int startRow,targetRow;
                        int startColumn,targetColumn;
                        if(valDays < 0){//secondYMD 小于firstYMD ,目标日期在前，要切换rowIndex和columnIndex
                            startRow = monthIndex;
                            startColumn = dayIndex;
                            targetRow = firstRow;
                            targetColumn = firstColumn;
                        }else{
                            startRow = firstRow;
                            startColumn = firstColumn;
                            targetRow = monthIndex;
                            targetColumn = dayIndex;
                        }
                        //变更间隔行和列
                        if(startRow == targetRow){//在同一行，直接遍历条目改变item的type
                            // Within one month a later day has a larger column, so the loop runs
                            // upward from the start column to the target column.
                            List<CalendarDay> middleDayList = months.get(startRow).getDays();
                            for(int i = startColumn;i <= targetColumn;i++){
                                CalendarDay day2 = middleDayList.get(i);
                                if(i == startColumn){//开始天
                                    day2.setType(7);
                                }else if(i == targetColumn){//结束天
                                    day2.setType(6);
                                }else{
                                    day2.setType(5);
                                }
                            }
                            adapter.notifyItemChanged(startRow);
                        }else{
                            //遍历月份
                            for(int i=targetRow;i <= startRow;i++){
                                // Rows run from the later month (targetRow) up to the earlier one
                                // (startRow). A short February means three months can be touched:
                                // the 31st of January to the 1st of March in a non-leap year is 29
                                // days, which turns all of February to type 5.
                                List<CalendarDay> calendarDays = months.get(i).getDays();
                                //初始月 改变item的type并且这个月之后的均为整个线段颜色
                                if(i == startRow){
                                    // Padding cells only come before day 1, so no cell from
                                    // startColumn onward is blank and no type-1 check is needed.
                                    for(int n = startColumn;n < calendarDays.size();n++){
                                        CalendarDay day2 = calendarDays.get(n);
                                        if(n == startColumn){
                                            day2.setType(7);
                                        }else{
                                            day2.setType(5);
                                        }
                                    }
                                }else if(i == targetRow){
                                //结束月 改变item的type并且这个月之前均为整个线段颜色
                                    for(int n = 0;n <= targetColumn;n++){
                                        CalendarDay day2 = calendarDays.get(n);
                                        if(day2.getType() != 1){//排除空白item
                                            if(n == targetColumn){
                                                day2.setType(6);
                                            }else{
                                                day2.setType(5);
                                            }
                                        }
                                    }
                                }else{
                                    for(int n = 0;n < calendarDays.size();n++){
                                        CalendarDay day2 = calendarDays.get(n);
                                        if(day2.getType() != 1){//排除空白item
                                            day2.setType(5);
                                        }
                                    }
                                }
                                adapter.notifyItemChanged(i);
                            }
                        }
                        //当前点击的行列存为上次点击的行列
                        secondRow = monthIndex;
                        secondColumn = dayIndex;
                        isAwaitingFirst = true;
                    }
        }else{//如果是无选中情况下无事发生
            // Reached only when no first tap is being awaited yet no first cell is stored; the tap
            // just resets the state.
            isAwaitingFirst = true;
        }
    }

    /**
     * onSelectionCleared fires on every call, even when nothing is selected.
     */
    public void clearSelection(){
        if(selectedListener != null)
            selectedListener.onSelectionCleared();
        if(firstRow == -1 ){
            return;
        }
        // Only a first tap exists, so that one cell is reset along with all indices, and the view
        // goes back to awaiting a first tap.
        if(!isAwaitingFirst){// 兼容选中第一个时要清除选择
            CalendarDay calendarDay = months.get(firstRow).getDays().get(firstColumn);
            calendarDay.setType(0);
            adapter.notifyItemChanged(firstRow);//刷新状态
            firstRow = -1;
            firstColumn = -1;
            secondRow = -1;
            secondColumn = -1;
            isAwaitingFirst = true;
        }else{
            //按行和列的先后顺序整理遍历范围
            int startRow= secondRow;
            // After this ordering startRow is the smaller index (later month) and targetRow the
            // larger (earlier month); startColumn belongs to the targetRow month and targetColumn
            // to the startRow month. E.g. first tap at row 1 column 30 and second at row 0 column
            // 4: no swap, so row 1 is cleared from column 30 to its end and row 0 from column 0 to
            // 4.
            int startColumn = firstColumn;
            int targetColumn = secondColumn;
            int targetRow = firstRow;
            if(firstRow < startRow || (firstRow == startRow && firstColumn > targetColumn)){
                startRow = firstRow;
                targetRow = secondRow;
                startColumn = secondColumn;
                targetColumn = firstColumn;
            }
            if(startRow == targetRow){
                List<CalendarDay> middleDayList = months.get(startRow).getDays();
                // In the same month the swap above has already made startColumn the smaller
                // column.
                for(int i = startColumn;i <= targetColumn;i++){
                    CalendarDay day2 = middleDayList.get(i);
                    day2.setType(0);
                }
                adapter.notifyItemChanged(startRow);
            }else{
                //遍历月份
                for(int i=startRow;i <= targetRow;i++){
                    List<CalendarDay> calendarDays = months.get(i).getDays();
                    //开始月 清除开始日期及之后的日期
                    if(i == targetRow){
                        for(int n = startColumn;n < calendarDays.size();n++){
                            CalendarDay day2 = calendarDays.get(n);
                            day2.setType(0);
                        }
                    }else if(i == startRow){
                        //结束月 清除结束日期及之前的日期
                        for(int n = 0;n <= targetColumn;n++){
                            CalendarDay day2 = calendarDays.get(n);
                            if(day2.getType() != 1){//排除空白item
                                day2.setType(0);
                            }
                        }
                    }else{
                        for(int n = 0;n < calendarDays.size();n++){
                            CalendarDay day2 = calendarDays.get(n);
                            if(day2.getType() != 1){//排除空白item
                                day2.setType(0);
                            }
                        }
                    }
                    adapter.notifyItemChanged(i);
                }
            }
            // isAwaitingFirst is already true on this path. The stored years, months and days are
            // kept, and resetting the indices is what makes the selection read as empty.
            this.firstRow = -1;
            this.firstColumn = -1;
            this.secondRow = -1;
            this.secondColumn = -1;
        }
    }

    /**
     *
     * @return 返回的结果是开始日期在前
     */
    public String[] getSelectedDate(){
        // An unset first row or column gives null, e.g. before any tap or after clearSelection.
        if(firstRow != -1 && firstColumn != -1){
            if(secondRow != -1 && secondColumn != -1){
                String[] dates = new String[2];
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Calendar.set takes the stored zero-based month directly, so unlike the
                // DateFactory.create calls it needs no + 1.
                calendar.set(firstYear,firstMonth,firstDay);
                dates[0] = sdf.format(calendar.getTime());
                calendar.set(secondYear,secondMonth,secondDay);
                dates[1] = sdf.format(calendar.getTime());
                // Same ordering test as in clearSelection. It is true when the first tap was the
                // later date (smaller month index, or larger column within one month), and the
                // swap then puts the earlier date first.
                if(firstRow < secondRow || (firstRow == secondRow && firstColumn > secondColumn)){//如果用户是从后往前选择，这里排除顺序
                    String temp = dates[0];
                    dates[0] = dates[1];
                    dates[1] = temp;
                }
                return dates;
            }else{
                // Only a first tap is stored, which is also the case after a rejected second tap,
                // so a single date is returned.
                String[] dates = new String[1];
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                calendar.set(firstYear,firstMonth,firstDay);
                dates[0] = sdf.format(calendar.getTime());
                return dates;
            }

        }else
            return null;
    }

    /**
     * onSelectionStarted is called after each new first tap, and onSelectionCleared on every
     * clearSelection call.
     */
    public interface SelectedListener{
        void onSelectionStarted();
        void onSelectionCleared();
    }

    /**
     * A null listener is allowed, because both callback sites check for null.
     */
    public void setSelectedListener(SelectedListener listener){
        this.selectedListener = listener;
    }


}
