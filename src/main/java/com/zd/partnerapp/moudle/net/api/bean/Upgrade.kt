/*
 * Holds update details; hasNewVersion and isForceUpdate are nullable Strings, not Booleans.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class Upgrade(
    val content: String?,
    val hasNewVersion: String?,
    val isForceUpdate: String?,
    val url: String?,
    val versionName: String?
)
