/*
 * Rejects an edit by returning an empty string when the resulting text would break the digit or
 * range limits; returning null keeps it.
 */
package unnamed

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps a field's text a number within [min, max] with at most `decimals` digits after the point.
 */
class DecimalInputFilter(private var decimals: Int) : InputFilter {

    private var min = 0.0
    private var max = Double.MAX_VALUE

    fun setRange(min: Double, max: Double, decimals: Int) {
        this.min = min
        this.max = max
        this.decimals = decimals
    }

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // The text as it would read after the edit: e.g. 3.14 plus 1 typed at the end gives 3.141,
        // rejected when decimals is 2.
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        // Clearing the field is always allowed.
        if (result.isEmpty()) return null
        val point = result.indexOf('.')
        if (point >= 0 && result.length - point - 1 > decimals) return ""
        val value = result.toDoubleOrNull() ?: return ""
        return if (value < min || value > max) "" else null
    }
}
