/*
 * Mutable month holder; MonthAdapter shows title above the days laid out seven to a row.
 */
package unnamed;

import java.util.List;

/**
 * 日历中的一个月：month 与 Calendar.MONTH 相同从 0 开始，days 含月初的空白天。
 */
public class CalendarMonth {
    private int year;
    private int month;
    private String title;
    /**
     * May be null, and DayAdapter then shows no cells; the leading blanks align day 1 under its
     * weekday column.
     */
    private List<CalendarDay> days;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<CalendarDay> getDays() {
        return days;
    }

    public void setDays(List<CalendarDay> days) {
        this.days = days;
    }
}
