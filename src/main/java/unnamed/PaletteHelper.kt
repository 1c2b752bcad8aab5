package unnamed

import android.graphics.Bitmap
import androidx.palette.graphics.Palette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 从图片中提取主色（androidx palette），在后台计算、在主线程回调
 */
object PaletteHelper {

    /**
     * Calls onColor on the main thread with the image's vibrant colour, else its dominant one; an image
     * without either gives no call. The returned job cancels the extraction.
     */
    fun extractColor(bitmap: Bitmap, onColor: (Int) -> Unit): Job? {
        return CoroutineScope(Dispatchers.Main).launch {
            // Palette generation runs off the main thread; only the callback comes back to Main.
            val color = withContext(Dispatchers.Default) {
                val palette = Palette.from(bitmap).generate()
                palette.getVibrantColor(palette.getDominantColor(0))
            }
            // 0 is the fallback for no swatch, so a colour whose value is 0 is never reported
            // either.
            if (color != 0) onColor(color)
        }
    }

    /** Bits flipped in a painted blend; none, so blends paint as the extracted colours do. */
    fun colorMask(): Int = 0
}
