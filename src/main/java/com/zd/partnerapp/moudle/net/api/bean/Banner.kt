/*
 * Holds banner fields; platteColor and isPlatte are mutable, defaulting to 0 and false.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class Banner(
    val img_url: String?,
    val index: Int,
    val name: String?,
    val url: String?,
    var platteColor: Int = 0,
    var isPlatte: Boolean = false
)
