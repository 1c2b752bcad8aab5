package unnamed

import androidx.core.graphics.ColorUtils

/**
 * 两个颜色按比例混合
 */
object ColorMixer {
    /** fraction 0 gives from, 1 gives to; each ARGB channel is blended linearly. */
    fun mix(from: Int, to: Int, fraction: Float): Int = ColorUtils.blendARGB(from, to, fraction)
}
