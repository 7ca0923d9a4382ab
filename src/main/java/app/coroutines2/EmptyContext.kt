/*
 * Context with no elements: get finds nothing, fold returns the initial value, plus returns the
 * other context and minusKey returns itself. readResolve keeps it a single instance after
 * deserialization.
 */
package app.coroutines2

import java.io.Serializable

object EmptyContext : CoroutineContext, Serializable {
    override operator fun <E : CoroutineContext.ContextElement> get(key: CoroutineContext.ContextKey<E>): E? = null

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.ContextElement) -> R) = initial

    override fun plus(context: CoroutineContext): CoroutineContext = context

    override fun minusKey(key: CoroutineContext.ContextKey<*>): CoroutineContext = this

    override fun hashCode(): Int = 0

    override fun toString(): String = "EmptyCoroutineContext"

    private fun readResolve(): Any = EmptyContext
}
