/*
 * Seven nullable strings plus two non-null numbers: start_timestamp as Long and tripTime as Int.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class Plan(
    val arriveplace: String?,
    val bc: String?,
    val busname: String?,
    val bx: String?,
    val linename: String?,
    val start_time: String?,
    val start_timestamp: Long,
    val tripTime: Int,
    val workplace: String?
)
