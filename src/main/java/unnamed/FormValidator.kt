package unnamed

/**
 * Called with no values, isAnyEmpty returns false.
 */
object FormValidator {

    /**
     * True when any of the values is null or empty.
     */
    fun isAnyEmpty(vararg values: CharSequence?): Boolean = values.any { it.isNullOrEmpty() }
}
