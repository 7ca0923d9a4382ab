/*
 * Runs coroutines immediately in the calling thread, without a dispatch, until their first
 * suspension. The startUndispatched variants install and restore the completion context's
 * thread-local elements around that synchronous stretch and report a direct result or thrown error
 * to the completion. startUndispatchedOrReturn instead completes a ScopeCoroutine and returns its
 * value, or COROUTINE_SUSPENDED when the caller must wait.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

fun <T> (suspend () -> T).startUndispatched(completion: Continuation<T>) {
    // probeCoroutineCreated may wrap the completion for debug probes, so inside apply, this is the
    // continuation that is started and resumed.
    probeCoroutineCreated(completion).apply {
        val result = try {
            val context = completion.context
            // Thread context elements take effect only during the synchronous part; the finally
            // block restores the old values even if the block throws.
            val oldValue = updateThreadContext(context, null)
            try {
                startCoroutineUninterceptedOrReturn(this)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            resumeWith(Result.failure(e))
            return
        }
        // COROUTINE_SUSPENDED means the coroutine will resume the completion itself later, so only
        // a direct result is delivered here.
        if (result != COROUTINE_SUSPENDED) {
            resumeWith(Result.success(result as T))
        }
    }
}

fun <R, T> (suspend R.() -> T).startUndispatched(
    receiver: R,
    completion: Continuation<T>
) {
    probeCoroutineCreated(completion).apply {
        val result = try {
            val context = completion.context
            val oldValue = updateThreadContext(context, null)
            try {
                startCoroutineUninterceptedOrReturn(receiver, this)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            resumeWith(Result.failure(e))
            return
        }
        if (result != COROUTINE_SUSPENDED) {
            resumeWith(Result.success(result as T))
        }
    }
}

internal fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturn(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    // Links the scope to its parent job before running the block, so cancellation and failure can
    // propagate.
    initParentJob()
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // A thrown error becomes an exceptional state and goes through normal job completion,
        // which also takes child coroutines into account.
        CompletedExceptionally(e)
    }
    return when {
        result === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
        else -> makeCompletingOnce(result).also {
            // If children are still running, the scope must wait, so the caller suspends; a
            // failure is rethrown with its stack trace recovered for the caller's continuation.
            if (it === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
            if (it is CompletedExceptionally) throw recoverStackTrace(it.cause, uCont)
            return it.unboxState()
        }
    }
}
