/*
 * Resources whose display metrics are rewritten so that density follows the screen's width or
 * height relative to a configured reference size. The scale is computed once, on the first
 * getDisplayMetrics call, and is written into the returned metrics on every call.
 */
package unnamed

import android.content.res.Resources
import android.util.DisplayMetrics

open class ScaledResources(
    resources: Resources,
    private val settings: DisplayScaleConfig
) : Resources(resources.assets, resources.displayMetrics, resources.configuration) {

    var scale: Float = 0f
    var scaledDensityScale: Float = 0f
    var densityDpi = 0

    // 计算缩放比例
    private fun computeScale(displayMetrics: DisplayMetrics) {
        // Zero means not yet computed, so later calls reuse the first result.
        if (scale == 0f) {
            val density = displayMetrics.density
            val scaledDensity = displayMetrics.scaledDensity
            val referenceSize = settings.referenceSize()
            val screenSize: Float
            val reference: Float
            when {
                // The sign chooses the axis: a positive value uses width, otherwise height is used
                // against the magnitude. For example, -640 on a 1280-pixel-high screen gives a
                // scale of 2.
                referenceSize > 0 -> {
                    screenSize = displayMetrics.widthPixels.toFloat()
                    reference = referenceSize
                }
                else -> {
                    screenSize = displayMetrics.heightPixels.toFloat()
                    reference = -referenceSize
                }
            }
            scale = screenSize / reference
            // Keeps the system text-size ratio: scaledDensity 3.3 with density 3 and scale 2 gives
            // 2.2.
            scaledDensityScale = scaledDensity / density * scale
            // DENSITY_DEFAULT is 160, so a scale of 2 yields 320.
            densityDpi = (DisplayMetrics.DENSITY_DEFAULT * scale).toInt()
        }
    }

    private fun applyOverrides(metrics: DisplayMetrics) {
        metrics.apply {
            density = scale
            densityDpi = this@ScaledResources.densityDpi
            if (settings.isScaledTextEnabled()) {
                scaledDensity = scaledDensityScale
            }
        }
    }

    override fun getDisplayMetrics(): DisplayMetrics {
        val metrics = super.getDisplayMetrics()
        computeScale(metrics)
        applyOverrides(metrics)
        return metrics
    }
}
