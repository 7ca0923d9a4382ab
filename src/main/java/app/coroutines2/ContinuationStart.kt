/*
 * Starts a suspend-style function: it creates the coroutine with the given completion, calls
 * intercepted() on it, and resumes it with Unit so the first step runs.
 */
package app.coroutines2

import app.intrinsics.createCoroutineUnintercepted
import app.intrinsics.intercepted

fun <T> ((Continuation<T>) -> Any?).startCoroutine(completion: Continuation<T>) {
    createCoroutineUnintercepted(completion).intercepted().resumeWith(Result.success(Unit))
}

fun <R, T> (R.(Continuation<T>) -> Any?).startCoroutine(receiver: R, completion: Continuation<T>) {
    createCoroutineUnintercepted(receiver, completion).intercepted().resumeWith(Result.success(Unit))
}
