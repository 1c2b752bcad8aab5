/*
 * A Runnable that requests focus on its button; DialogTheme posts it for the positive button.
 */
package unnamed

import com.afollestad.materialdialogs.internal.button.DialogActionButton

internal class PositiveButtonFocusTask internal constructor(private val button: DialogActionButton) : Runnable {
  override fun run() {
    button.requestFocus()
  }
}
