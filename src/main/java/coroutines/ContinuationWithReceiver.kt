/*
 * Adapts a plain function that takes a receiver and a continuation into a restricted continuation,
 * so the block can run as a suspending body with no coroutine context.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

internal class ContinuationWithReceiver(
    private val receiver: Any?,
    completion: Continuation<Any?>,
    private val block: (receiver: Any?, completion: Continuation<Any?>) -> Any?
) : RestrictedContinuationImpl(completion) {
    // 0: block not started, 1: block started, 2: resumed with the block's result
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                label = 1
                result.getOrThrow()
                // The block gets this object as its completion, so if it suspends, its later
                // result comes back in at label 1.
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
