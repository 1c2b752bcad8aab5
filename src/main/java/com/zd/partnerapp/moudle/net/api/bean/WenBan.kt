/*
 * Wraps a nullable list of Plan entries; null differs from empty.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class WenBan(
    val planList: List<Plan>?
)
