/*
 * Starts coroutines through the continuation interceptor of their context, so the first step runs
 * on the dispatcher, with cancellation checked when it resumes. If starting throws, the error is
 * passed as a failure to a completion continuation instead of propagating to the caller, so
 * callers get exactly one outcome.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.resumeCancellableWith

internal fun <T> (suspend () -> T).startCancellable(
    completion: Continuation<T>
) {
    try {
        // The coroutine is created unintercepted, then wrapped by the context's interceptor, and
        // then resumed with Unit to run its first step.
        createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}

internal fun <R, T> (suspend R.() -> T).startCancellable(
    receiver: R,
    completion: Continuation<T>
) {
    try {
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}

// Failures are reported to fatalCompletion instead of the started continuation
public fun Continuation<Unit>.startCancellableFatal(fatalCompletion: Continuation<*>) {
    try {
        // The receiver is an already-created continuation, so here it is only intercepted and
        // resumed.
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        fatalCompletion.resumeWith(Result.failure(e))
    }
}
