/*
 * In attachBaseContext, before onCreate, sets up the core manager with a config whose ViewModel
 * factory creates ViewModels by reflection.
 */
package com.zd.corelibrary.base

import android.content.Context
import androidx.multidex.MultiDexApplication
import unnamed.CoreConfig
import unnamed.CoreManager

open class BaseApplication : MultiDexApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        CoreManager.instance.init(CoreConfig().apply {
            this.setViewModelFactory(ViewModelFactory())
        })
    }
}
