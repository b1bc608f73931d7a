/*
 * Adapts a function that takes a receiver and a continuation into a continuation carrying the
 * given coroutine context, so the block can run as a suspending body within that context.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ContinuationWithReceiverContext(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    private val block: (receiver: Any?, completion: Continuation<Any?>) -> Any?,
    private val receiver: Any?
) : ContinuationImpl(completion, context) {
    // 0: block not started, 1: block started, 2: resumed with the block's result
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                label = 1
                // A failure passed to the first resume is thrown here, before the block starts, so
                // the block never runs after a failed start.
                result.getOrThrow()
                block.invoke(receiver, this)
            }
            1 -> {
                label = 2
                result.getOrThrow()
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
