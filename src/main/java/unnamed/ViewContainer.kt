package unnamed

/** 列表项的视图容器（kotlin-android-extensions 按 containerView 缓存查找到的视图）。 */
typealias ViewContainer = kotlinx.android.extensions.LayoutContainer
