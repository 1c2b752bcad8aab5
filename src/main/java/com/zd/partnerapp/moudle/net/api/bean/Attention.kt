/*
 * Wraps a nullable list of Exhort values, so a missing list stays distinct from an empty one.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class Attention(
    val exhortList: List<Exhort>?
)
