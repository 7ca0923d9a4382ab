/*
 * Receives a coroutine's outcome through resumeWith and exposes the context the coroutine runs in.
 */
package app.coroutines2

interface Continuation<in T> {
    val context: CoroutineContext
    fun resumeWith(result: Result<T>)
}
