/*
 * Four nullable strings bundled into one immutable value with generated equality.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class News(
    val content: String?,
    val newsid: String?,
    val time: String?,
    val title: String?
)
