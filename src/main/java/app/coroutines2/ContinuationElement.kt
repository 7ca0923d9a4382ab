/*
 * Context element that can wrap a continuation and later release it, stored under its companion
 * Key. Its get and minusKey also accept an AbstractContextKey whose own identity or topKey equals
 * this element's key, so a lookup by such a polymorphic key still finds the element.
 */
package app.coroutines2

interface ContinuationElement : CoroutineContext.ContextElement {

    fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

    fun releaseInterceptedContinuation(continuation: Continuation<*>)

    override operator fun <E : CoroutineContext.ContextElement> get(key: CoroutineContext.ContextKey<E>): E? =
        ContinuationElementDefaults.getPolymorphicElement(this, key)

    override fun minusKey(key: CoroutineContext.ContextKey<*>): CoroutineContext =
        ContinuationElementDefaults.minusPolymorphicKey(this, key)

    companion object Key : CoroutineContext.ContextKey<ContinuationElement>

    object ContinuationElementDefaults {
        fun <E : CoroutineContext.ContextElement> getPolymorphicElement(
            element: ContinuationElement,
            key: CoroutineContext.ContextKey<E>
        ): E? {
            if (key is AbstractContextKey<*, *>) {
                // For a polymorphic key, a match is converted by the key's cast function, and the
                // safe cast turns a result of the wrong type into null.
                return if (key.isKeyOf(element.key)) key.castElement(element) as? E else null
            }
            // For any other key, only the companion Key matches, compared by identity.
            return if (Key === key) {
                @Suppress("UNCHECKED_CAST")
                element as E
            } else null
        }

        fun minusPolymorphicKey(
            element: ContinuationElement,
            key: CoroutineContext.ContextKey<*>
        ): CoroutineContext {
            if (key is AbstractContextKey<*, *>) {
                // Removing by a polymorphic key also needs the cast to give a non-null element; if
                // it does not, the element stays.
                return if (key.isKeyOf(element.key) && key.castElement(element) != null) EmptyContext else element
            }
            return if (Key === key) EmptyContext else element
        }
    }
}
