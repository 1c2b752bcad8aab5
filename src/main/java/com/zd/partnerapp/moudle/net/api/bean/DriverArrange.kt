/*
 * Wraps a nullable planList of Plan values, which may be absent.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class DriverArrange(
    val planList: List<Plan>?
)
