/*
 * Holds one nullable content string, and equality compares only that string.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class Content(
    val content: String?
)
