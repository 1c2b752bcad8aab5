/*
 * Lazily created process-wide holder; config stays null until init, and later calls replace it.
 */
package unnamed

/**
 * 保存应用启动时注册的核心配置。
 */
class CoreManager private constructor() {
    var config: CoreConfig? = null
        private set

    fun init(config: CoreConfig) {
        this.config = config
    }

    companion object {
        val instance: CoreManager by lazy { CoreManager() }
    }
}
