package com.zd.partnerapp

import android.content.Context

import com.scwang.smartrefresh.layout.footer.ClassicsFooter

import unnamed.ol
import unnamed.xl

/**
 *  描述：刷新底部
 */
class ClassicsFooterCreator : ol {


    /**
     * Called by SmartRefreshLayout for each layout that has no footer of its own.
     */
    override fun a(context: Context, layout: xl): ClassicsFooter {
        //指定为经典Footer
        return ClassicsFooter(context)
    }
}
