/*
 * This is the outermost stage of the check-list chain, and it yields CheckList from
 * BaseBean<CheckList> items. It collects the source through a CheckListCollector, which receives
 * the downstream collector and this flow.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.outcheck

import com.zd.corelibrary.base.BaseBean
import com.zd.partnerapp.moudle.net.api.bean.CheckList

import unnamed.CheckListCollector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CheckListFlow(val flow: Flow<BaseBean<CheckList>>) :
    Flow<CheckList> {

    override suspend fun collect(collector: FlowCollector<CheckList>) {
        flow.collect(CheckListCollector(collector, this))

    }
}
