package unnamed

/**
 * Which button was pressed.
 *
 * @param index 0-based index of this button.
 */
enum class ActionButton(val index: Int) {

    /**
     * Which positive button was pressed.
     */
    POSITIVE(0),

    /**
     * Which negative button was pressed.
     */
    NEGATIVE(1),

    /**
     * Which neutral button was pressed.
     */
    NEUTRAL(2);

    companion object {

        /**
         * Returns an instance of [ActionButton] that is associated with the specified index.
         *
         * @param index Index of the requested button. If it is greater than 2, an exception is thrown.
         */
        fun fromIndex(index: Int): ActionButton {
            // Any index outside 0..2, including negative ones, throws. fromIndex(b.index) returns
            // b for every constant.
            return when (index) {
                0 -> POSITIVE
                1 -> NEGATIVE
                2 -> NEUTRAL
                else -> throw IndexOutOfBoundsException("$index is not an action button index.")
            }
        }
    }
}
