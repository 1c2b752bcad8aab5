/*
 * A cold flow of BusNo built over an untyped source. Each collect passes the source through a
 * BusNoCollector, which holds the downstream collector and this flow.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.outcheck

import com.zd.partnerapp.moudle.net.api.bean.BusNo

import unnamed.BusNoCollector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 *剥离busNo
 */

class BusNoFlow(val flow: Flow<Any?>) : Flow<BusNo> {

    override suspend fun collect(collector: FlowCollector<BusNo>) {
        flow.collect(BusNoCollector(collector, this))
    }

}
