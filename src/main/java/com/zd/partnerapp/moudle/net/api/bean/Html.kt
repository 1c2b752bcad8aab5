/*
 * Groups five nullable strings; minversion is kept as text, not as a number.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class Html(
    val createTime: String?,
    val img_url: String?,
    val labelname: String?,
    val minversion: String?,
    val url: String?
)
