/*
 * Wraps a nullable list of Check values; callers must null-check it before iterating.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class CheckList(
    val checkList: List<Check>?
)
