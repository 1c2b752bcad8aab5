/*
 * The qualifiers fix a 360dp by 640dp screen at xxhdpi, three pixels per dp, so widthPixels is
 * 1080. AutoSizeActivity then expects density 1080 / 420 ≈ 2.571 and densityDpi 160 × 2.571,
 * truncated to 411.
 */
package com.zd.corelibrary.base.autosize

import android.util.DisplayMetrics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.DisplayScaleConfig
import unnamed.ScaledResources

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class ScaledResourcesTest {

    @Test
    fun autoSizeActivityScalesByWidthTo420AndScalesText() {
        val metrics = Robolectric.buildActivity(AutoSizeActivity::class.java).create().get().resources.displayMetrics
        val scale = metrics.widthPixels / 420f
        assertEquals(scale, metrics.density, 0.001f)
        assertEquals((DisplayMetrics.DENSITY_DEFAULT * scale).toInt(), metrics.densityDpi)
        assertEquals(scale, metrics.scaledDensity, 0.001f)
    }

    @Test
    fun negativeSizeScalesByHeightAndTextKeepsSystemSize() {
        val res = RuntimeEnvironment.getApplication().resources
        val systemScaledDensity = res.displayMetrics.scaledDensity
        // The negative size selects height as the base, and the false second argument leaves
        // scaledDensity at the system value.
        val metrics = ScaledResources(res, DisplayScaleConfig(-480f, false)).displayMetrics
        assertEquals(metrics.heightPixels / 480f, metrics.density, 0.001f)
        assertEquals(systemScaledDensity, metrics.scaledDensity, 0.001f)
    }
}
