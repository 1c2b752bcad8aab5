package com.zd.partnerapp

import android.content.Context

import com.scwang.smartrefresh.layout.header.ClassicsHeader

import unnamed.pl
import unnamed.xl

/**
 *  描述：刷新头部
 */
class ClassicsHeaderCreator : pl {

    /**
     * Called by SmartRefreshLayout for each layout that has no header of its own.
     */
    override fun a(context: Context, layout: xl): ClassicsHeader {
        //指定为经典Header
        return ClassicsHeader(context)
    }
}
