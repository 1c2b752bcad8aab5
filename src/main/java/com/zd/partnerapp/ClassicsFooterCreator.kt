/*
 * Supplies SmartRefreshLayout's default footer: App registers this creator globally, and each call
 * builds a new ClassicsFooter from the given context, ignoring the layout argument.
 */
package com.zd.partnerapp

import android.content.Context

import com.scwang.smart.refresh.footer.ClassicsFooter

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator

/**
 *  描述：刷新底部
 */
class ClassicsFooterCreator : DefaultRefreshFooterCreator {


    override fun createRefreshFooter(context: Context, layout: RefreshLayout): ClassicsFooter {
        //指定为经典Footer
        return ClassicsFooter(context)
    }
}
