/*
 * Mutable per-day cell state: MonthAdapter reads type, day and the today flag to choose text and
 * colours, and shows day as the cell's number unless type is 1.
 */
package unnamed;

import java.util.Date;

/**
 * 日历中的一天。type：0 可选，1 空白（月初补位），3 选中，4 不可点击，5 范围内，6 范围结束，7 范围开始。
 * monthIndex 与所在月份在月份列表中的位置相同。
 */
public class CalendarDay {
    /**
     * An int code, not an enum; values outside the documented list fall through MonthAdapter's
     * colour checks to the default or today colour.
     */
    private int type;
    private int monthIndex;
    private int day;
    private Date date;
    private boolean today;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMonthIndex() {
        return monthIndex;
    }

    public void setMonthIndex(int monthIndex) {
        this.monthIndex = monthIndex;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }
}
