/*
 * Pairs model data with a mutable, nullable subList that can be replaced after construction.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class Check(
    val model: String?,
    val modelId: Int,
    var subList: List<Sub>?,
    val titleID: String?,
    val titleName: String?
)
