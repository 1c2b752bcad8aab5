/*
 * Turns a flow of BusNo into a flow of BaseBean<CheckList>. Each collect runs the source through a
 * CheckListBeanCollector, which receives the downstream collector and this instance, so it can
 * reach both flow and model.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.outcheck

import com.zd.corelibrary.base.BaseBean
import com.zd.partnerapp.moudle.net.api.bean.BusNo
import com.zd.partnerapp.moudle.net.api.bean.CheckList

import unnamed.CheckListBeanCollector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BaseBeanCheckListFlow(val flow: Flow<BusNo>,
                            val model: OutcheckViewModel) :
    Flow<BaseBean<CheckList>> {

    override suspend fun collect(collector: FlowCollector<BaseBean<CheckList>>) {
        flow.collect(CheckListBeanCollector(collector, this))
    }
}
