/*
 * Builds Dates at local midnight from 1-based months.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public class DateFactory {
    /**
     * 某天零点的日期，month 从 1 开始。
     */
    public static Date create(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is midnight.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }
}
