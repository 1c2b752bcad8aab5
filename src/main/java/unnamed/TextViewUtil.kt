package unnamed

import android.widget.TextView

object TextViewUtil {

    /**
     * Shows the value's text; null shows as empty.
     */
    fun setText(tv: TextView?, value: Any?) {
        // A null TextView makes this do nothing.
        tv?.text = value?.toString() ?: ""
    }
}
