package unnamed

import java.math.BigDecimal

/**
 * toString keeps each number's decimal form; the sum still comes back as a Double.
 */
object NumberUtil {

    /**
     * Adds in decimal, so 0.1 + 0.2 gives 0.3.
     */
    fun add(a: Number, b: Number): Number =
        BigDecimal(a.toString()).add(BigDecimal(b.toString())).toDouble()
}
