/*
 * Groups a nullable list of Content with three nullable strings.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class Exhort(
    val contentList: List<Content>?,
    val departId: String?,
    val keyid: String?,
    val title: String?
)
