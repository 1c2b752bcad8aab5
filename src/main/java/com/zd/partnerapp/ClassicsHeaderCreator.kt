/*
 * Supplies SmartRefreshLayout's default header: App registers this creator globally, and each call
 * builds a new ClassicsHeader from the given context, ignoring the layout argument.
 */
package com.zd.partnerapp

import android.content.Context

import com.scwang.smart.refresh.header.ClassicsHeader

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator

/**
 *  描述：刷新头部
 */
class ClassicsHeaderCreator : DefaultRefreshHeaderCreator {

    override fun createRefreshHeader(context: Context, layout: RefreshLayout): ClassicsHeader {
        //指定为经典Header
        return ClassicsHeader(context)
    }
}
