package com.zd.partnerapp.moudle.net.api.bean

/**
 * Only isChecked is mutable; it defaults to false and affects equality.
 */
data class Sub (
    val subID: String?,
    val subLevel: String?,
    val subName: String?,
    var isChecked:Boolean = false
)
