/*
 * Eight nullable strings form one immutable value; generated equality and copy cover all eight
 * fields.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class KqState(
    val checkingbus: String?,
    val checkingbus_back: String?,
    val date: String?,
    val exhortStatus: String?,
    val oathStatus: String?,
    val privateMoney: String?,
    val wineTestStatus: String?,
    val sign_out: String?
)
