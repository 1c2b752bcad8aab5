/*
 * Wraps a nullable list of Html entries as one value.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class ToolMenu(
    val htmlList: List<Html>?
)
