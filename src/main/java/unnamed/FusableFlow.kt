/*
 * Wraps an upstream flow so that it can be fused with a new context and buffer capacity.
 * ChannelFlowBase stores the upstream and routes collect through flowCollect, which FusableFlow
 * forwards straight to the upstream. Fusing yields a fresh wrapper over the same upstream.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class FusableFlow<T>(
    flow: Flow<T>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = -3
) : ChannelFlowBase<T, T>(flow, context, capacity) {
    /**
     * Builds a new wrapper instead of changing this one. Collecting never reads the stored context
     * or capacity.
     */
    override fun fuse(context: CoroutineContext, capacity: Int): AbstractChannelFlow<T> =
            FusableFlow(flow, context, capacity)

    override suspend fun flowCollect(collector: FlowCollector<T>) {
        flow.collect(collector)
    }
}

/** The upstream flow with the context and buffer capacity that fusing changes. */
private abstract class AbstractChannelFlow<T>(val context: CoroutineContext, val capacity: Int) : Flow<T>

private abstract class ChannelFlowBase<S, T>(val flow: Flow<S>, context: CoroutineContext, capacity: Int) :
    AbstractChannelFlow<T>(context, capacity) {
    abstract fun fuse(context: CoroutineContext, capacity: Int): AbstractChannelFlow<T>

    protected abstract suspend fun flowCollect(collector: FlowCollector<T>)

    override suspend fun collect(collector: FlowCollector<T>) = flowCollect(collector)
}
