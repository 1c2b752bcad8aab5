/*
 * Holds a single nullable content string as one immutable data value.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class OathX(
    val content: String?
)
