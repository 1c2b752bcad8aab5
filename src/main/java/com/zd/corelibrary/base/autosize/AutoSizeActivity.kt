/*
 * Wraps the activity's resources in a ScaledResources built from a DisplayScaleConfig, creating
 * the wrapper on the first getResources call and falling back to the plain resources when no
 * config exists.
 */
package com.zd.corelibrary.base.autosize

import android.content.res.Resources

import androidx.appcompat.app.AppCompatActivity

import unnamed.DisplayScaleConfig
import unnamed.ScaledResources

internal open class AutoSizeActivity : AppCompatActivity() {
    private var autoSizeResources: ScaledResources? = null

    fun createAutoSizeConfig(): DisplayScaleConfig? {
        return DisplayScaleConfig(420f, true)
    }

    override fun getResources(): Resources {
        // The wrapper is cached once built; while createAutoSizeConfig returns null it stays null,
        // so each call tries again.
        if (autoSizeResources == null) {
            val config = createAutoSizeConfig()
            if (config != null) {
                autoSizeResources = ScaledResources(super.getResources(), config)
            }
        }
        return autoSizeResources ?: super.getResources()
    }
}
