/*
 * Response wrapper; isSuccess accepts two result strings, and a null result never succeeds.
 */
package com.zd.corelibrary.base

import androidx.annotation.Keep

@Keep
data class BaseBean<T>(
    val result: String?,
    val recontent: String?,
    val responseBody: T?
) {
    fun isSuccess() = result == "success" || result == "device-change"
}
