/*
 * Wraps a nullable list of OathX entries; the list itself may be null.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class Oath(
    val oathList: List<OathX>?
)
