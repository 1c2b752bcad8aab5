package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

internal fun <T> FlowCollector<T>.wrapContinuation(context: CoroutineContext): FlowCollector<T> =
    createWrapperContinuation(this, context)

/**
 * Collectors of these two types are returned as they are, through an unchecked cast. Any other
 * collector is wrapped with ctx.
 */
private fun <T> createWrapperContinuation(collector: FlowCollector<T>, ctx: CoroutineContext): FlowCollector<T> =
    if (collector is IntrinsicContinuation<*> || collector is DirectCollector<*>)
        collector as FlowCollector<T>
    else
        ContextContinuation<T>(collector, ctx)

suspend fun <T, V> runInContext(
    context: CoroutineContext,
    oldState: Any? = threadContextState(context),
    function: (V, Continuation<T>) -> Any?,
    value: V
): T = suspendCoroutineUninterceptedOrReturn { continuation ->
    // the call runs with the thread state of the given context, restored afterwards
    val previous = updateThreadContext(context, oldState)
    val callContext = context
    // The finally restores the previous state even when function throws or suspends.
    val result: Any? = try {
        // Reports callContext as its context, but forwards every result to the caller's
        // continuation.
        function(value, object : Continuation<T> {
            override val context: CoroutineContext
                get() = callContext

            override fun resumeWith(result: Result<T>) {
                continuation.resumeWith(result)
            }
        })
    } finally {
        restoreThreadContext(context, previous)
    }

    result
}
