/*
 * Wraps a flow collector so each emitted value is passed downstream while the thread-context
 * elements of a given coroutine context are installed, and removed again once the downstream call
 * returns or suspends. wrapContinuation hands off to createWrapperContinuation, which returns
 * SendingCollector and NopCollector unchanged and wraps any other collector in
 * ContextContinuation. That wrapper's emit calls runInContext with a stored emit lambda.
 * runInContext invokes that lambda directly under suspendCoroutineUninterceptedOrReturn, passing
 * it a continuation that reports the given context and forwards resumption to the caller.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.NopCollector
import kotlinx.coroutines.flow.internal.SendingCollector
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.threadContextElements
import kotlinx.coroutines.internal.updateThreadContext

internal fun <T> FlowCollector<T>.wrapContinuation(context: CoroutineContext): FlowCollector<T> =
    createWrapperContinuation(this, context)

/**
 * Collectors of these two types are returned as they are. Any other
 * collector is wrapped with ctx.
 */
private fun <T> createWrapperContinuation(collector: FlowCollector<T>, ctx: CoroutineContext): FlowCollector<T> =
    if (collector is SendingCollector<*> || collector is NopCollector)
        collector
    else
        ContextContinuation<T>(collector, ctx)

/**
 * oldState defaults to threadContextElements(context) and is evaluated on every call that omits
 * it.
 */
suspend fun <T, V> runInContext(
    context: CoroutineContext,
    oldState: Any? = threadContextElements(context),
    function: (V, Continuation<T>) -> Any?,
    value: V
): T = suspendCoroutineUninterceptedOrReturn { continuation ->
    // the call runs with the thread state of the given context, restored afterwards
    val previous = updateThreadContext(context, oldState)
    val callContext = context
    val result: Any? = try {
        // A suspend lambda cast to (V, Continuation<T>) -> Any? takes the continuation as an extra
        // parameter, so it can be called directly with this continuation; it returns either a
        // value or the suspension marker.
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

    // The raw result is returned unchanged, so a suspension marker makes
    // suspendCoroutineUninterceptedOrReturn suspend and any other value resumes the caller at
    // once.
    result
}

/** Emits each value into [downstream] with the thread state of [emitContext]. */
private class ContextContinuation<T>(
    private val downstream: FlowCollector<T>,
    private val emitContext: CoroutineContext
) : FlowCollector<T> {
    /**
     * Built once per wrapper and reused for every emit, so emit allocates no new lambda.
     */
    private val emitRef: suspend (T) -> Unit = { downstream.emit(it) }

    override suspend fun emit(value: T): Unit =
        runInContext(emitContext, function = emitRef as (T, Continuation<Unit>) -> Any?, value = value)
}
