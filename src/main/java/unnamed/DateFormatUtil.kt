package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatUtil {

    /**
     * Formats with the pattern; without one, gives the weekday ("星期一" ... "星期日").
     */
    fun format(date: Date, pattern: String? = null): String =
        SimpleDateFormat(pattern ?: "EEEE", Locale.CHINA).format(date)

    /**
     * Each call builds its own SimpleDateFormat, since one instance cannot be shared across
     * threads; Locale.CHINA gives Chinese weekday names.
     */
    fun format(millis: Long, pattern: String? = null): String = format(Date(millis), pattern)
}
