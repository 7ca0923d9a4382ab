/*
 * Context key that also matches a top key, and converts a matched element to the subtype E through
 * the supplied cast function.
 */
package app.coroutines2

abstract class AbstractContextKey<
        B : CoroutineContext.ContextElement,
        E : B> constructor(
    private val castFn: (CoroutineContext.ContextElement) -> E,
    private val topKey: CoroutineContext.ContextKey<*>
) : CoroutineContext.ContextKey<E> {

    /**
     * Compares by identity, so only this exact key or topKey counts as a match.
     */
    fun isKeyOf(key: CoroutineContext.ContextKey<*>): Boolean = key === this || topKey === key

    fun castElement(element: CoroutineContext.ContextElement): E {
        return this.castFn(element)
    }
}
