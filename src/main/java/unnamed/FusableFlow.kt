package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

private class FusableFlow<T>(
    flow: Flow<T>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = -3
) : ChannelFlowBase<T, T>(flow, context, capacity) {
    /**
     * Keeps the same upstream flow and takes the new context and capacity.
     */
    override fun fuse(context: CoroutineContext, capacity: Int): AbstractChannelFlow<T> =
            FusableFlow(flow, context, capacity)

    override suspend fun flowCollect(collector: FlowCollector<T>) {
        // Emits the upstream values directly into the collector.
        flow.collect(collector)
    }
}
