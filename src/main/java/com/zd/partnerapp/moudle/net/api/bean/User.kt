/*
 * Immutable user record; role is its only non-null field, an Int, and every other field is a
 * nullable String.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class User(
    val company: String?,
    val companyId: String?,
    val employeeID: String?,
    val employeeName: String?,
    val line: String?,
    val lineid: String?,
    val motorcade: String?,
    val motorcadeId: String?,
    val phoneNo: String?,
    val role: Int,
    val token: String?,
    val version: String?
)
