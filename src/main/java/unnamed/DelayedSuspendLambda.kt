/*
 * Runs a two-argument suspend block as a small state machine: invoke builds a fresh copy through
 * create and starts it, and invokeSuspend passes transitionOwner and a value computed by th1 from
 * settings.c to animator, then finishes with Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

class DelayedSuspendLambda(
    val animator: (Any?, Any?, Any?) -> Any?,
    val transitionOwner: ur1,
    val settings: eq1,
    completion: Continuation<Any?>?,
    val case: Int
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    var label = 0

    /**
     * Each call yields a new instance with label 0 and the same captured values; the incoming
     * value is not kept.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        when (case) {
            0 -> DelayedSuspendLambda(
                animator, transitionOwner, settings, completion as Continuation<Any?>, 0
            )
            else -> DelayedSuspendLambda(
                animator, transitionOwner, settings, completion as Continuation<Any?>, 1
            )
        }

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as DelayedSuspendLambda).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                result.getOrThrow()
                val position = th1(settings.c)
                // label is set before the call so that, if animator suspends, the resume takes
                // branch 1 and only rethrows a failure.
                label = 1
                if (animator(transitionOwner, position, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> result.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
