/*
 * Base class for a single context element. It stores the element's key and passes fold, get,
 * minusKey and plus to the shared helpers in ContextElementDefaults, so a subclass only has to
 * supply the key. An element therefore behaves as a one-entry context whose lookups match only its
 * own key.
 */
package app.coroutines2

abstract class AbstractContextElement(
    override val key: CoroutineContext.ContextKey<*>
) : CoroutineContext.ContextElement {

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.ContextElement) -> R): R =
        CoroutineContext.ContextElement.ContextElementDefaults.foldElement(this, initial, operation)

    override fun <E : CoroutineContext.ContextElement> get(key: CoroutineContext.ContextKey<E>): E? =
        CoroutineContext.ContextElement.ContextElementDefaults.getElement(this, key)

    override fun minusKey(key: CoroutineContext.ContextKey<*>): CoroutineContext =
        CoroutineContext.ContextElement.ContextElementDefaults.minusElementKey(this, key)

    override fun plus(context: CoroutineContext): CoroutineContext =
        CoroutineContext.ContextElement.ContextElementDefaults.plusContext(this, context)
}
