/*
 * Groups three nullable strings, busName, busNo and model, compared by value.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class BusNo(
    val busName: String?,
    val busNo: String?,
    val model: String?
)
