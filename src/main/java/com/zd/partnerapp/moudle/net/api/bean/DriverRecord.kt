/*
 * Wraps a nullable tangciList of Tangci values, which may be absent.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class DriverRecord(
    val tangciList: List<Tangci>?
)
