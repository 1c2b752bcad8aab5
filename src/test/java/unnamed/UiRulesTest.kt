package unnamed

import android.text.InputFilter
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class UiRulesTest {

    /** The amount field as PvMoneyFragment sets it up, typed one character at a time. */
    private fun typeMoney(input: String): String {
        val edit = EditText(RuntimeEnvironment.getApplication())
        val filter = DecimalInputFilter(1)
        filter.setRange(0.0, 99999.99, 2)
        edit.filters = arrayOf<InputFilter>(filter)
        input.forEach { edit.text.append(it) }
        return edit.text.toString()
    }

    @Test
    fun moneyFilterKeepsRangeAndTwoDecimals() {
        assertEquals("99999.99", typeMoney("99999.99"))
        assertEquals("10000", typeMoney("100000"))
        assertEquals("1.23", typeMoney("1.234"))
        assertEquals("0.5", typeMoney("0.5"))
        assertEquals("12", typeMoney("-12"))
    }

    @Test
    fun formCheckFindsAnyEmptyField() {
        assertTrue(FormValidator.isAnyEmpty("1001", ""))
        assertTrue(FormValidator.isAnyEmpty(null, "pwd"))
        assertFalse(FormValidator.isAnyEmpty("1001", "pwd", "13800000000", "1234"))
    }

    @Test
    fun dateFormatGivesPatternOrWeekday() {
        val monday = Calendar.getInstance().apply { set(2024, Calendar.JANUARY, 1, 8, 0, 0) }
        assertEquals("星期一", DateFormatUtil.format(monday.time))
        assertEquals("01月01日 ", DateFormatUtil.format(monday.time, "MM月dd日 "))
        assertEquals("2024-01-01", DateFormatUtil.format(monday.timeInMillis, "yyyy-MM-dd"))
        monday.add(Calendar.DATE, 6)
        assertEquals("星期日", DateFormatUtil.format(monday.time))
    }
}
