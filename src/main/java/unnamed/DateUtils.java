package unnamed;

import java.util.Date;

public class DateUtils {
    /**
     * 从 start 到 end 相差的天数，end 在前时为负数。
     */
    public static int daysBetween(Date start, Date end) {
        // Rounding makes a 23- or 25-hour day across a daylight-saving change still count as one
        // day.
        return (int) Math.round((end.getTime() - start.getTime()) / 86400000d);
    }
}
