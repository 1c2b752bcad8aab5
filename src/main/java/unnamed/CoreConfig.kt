/*
 * Holds the ViewModel factory; each setViewModelFactory call replaces the previous one.
 */
package unnamed

import androidx.lifecycle.ViewModelProvider

/**
 * 核心配置：ViewModel 工厂。
 */
class CoreConfig {
    private var viewModelFactory: ViewModelProvider.Factory? = null

    fun setViewModelFactory(factory: ViewModelProvider.Factory) {
        viewModelFactory = factory
    }
}
