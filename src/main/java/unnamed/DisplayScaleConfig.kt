package unnamed

/**
 * [ScaledResources] 的适配参数：referenceSize 为设计尺寸（正数按屏幕宽度、负数按高度），
 * scaledText 为 true 时字体随之缩放。
 */
class DisplayScaleConfig(private val referenceSize: Float, private val scaledText: Boolean) {
    fun referenceSize(): Float = referenceSize

    fun isScaledTextEnabled(): Boolean = scaledText
}
