/*
 * Stores only value; the other constructor parameters are accepted but not kept.
 */
package unnamed

class ValueHolder @JvmOverloads constructor(
    from: Int = 0,
    to: String = "",
    amount: Int = 0,
    fee: Int = 0,
    var value: Any? = null
)
