/*
 * Wraps a flow so that collecting it routes values through a ResultCollector built from the
 * downstream collector and this wrapper.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.signout

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import unnamed.ResultCollector

class ProxyFlow(private val flow: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(ResultCollector(collector, this))
    }

}
