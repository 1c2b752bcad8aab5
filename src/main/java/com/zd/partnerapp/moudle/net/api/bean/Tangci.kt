/*
 * Immutable record of one trip entry, compared by value through its generated equals and copied
 * with copy.
 */
package com.zd.partnerapp.moudle.net.api.bean

/**
 * Stations, staff and all four times are nullable Strings, while direction, status and tangci are
 * non-null Ints and singalKilometer a Double.
 */
data class Tangci(
    val banbie: String?,
    val direction: Int,
    val driver: String?,
    val endStation: String?,
    val ontime: String?,
    val planArrivedTime: String?,
    val planStartTime: String?,
    val realArrivedTime: String?,
    val realStartTime: String?,
    val runTypeName: String?,
    val singalKilometer: Double,
    val startStation: String?,
    val status: Int,
    val steward: String?,
    val tangci: Int
)
