/*
 * Wraps a nullable newsList of News values, which may be absent.
 */
package com.zd.partnerapp.moudle.net.api.bean

data class HomeNews(
    val newsList: List<News>?
)
