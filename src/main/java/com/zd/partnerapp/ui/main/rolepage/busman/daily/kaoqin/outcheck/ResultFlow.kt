/*
 * Collecting this flow collects the untyped source through a ResultCollector, which holds the
 * downstream collector and this flow.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.outcheck

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import unnamed.ResultCollector

class ResultFlow(val flow: Flow<Any?>) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(ResultCollector(collector, this))
    }

}
