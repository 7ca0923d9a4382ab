/*
 * Defines a set of elements indexed by key, in which a single element is itself a one-entry
 * context. get looks up an element by key, fold visits every element, minusKey gives a context
 * without one key, and plus merges two contexts. Elements take their default behaviour from
 * ContextElementDefaults, while plus on every context goes through ContextDefaults.plusContext,
 * which builds CombinedContext chains.
 */
package app.coroutines2

interface CoroutineContext {

    operator fun <E : ContextElement> get(key: ContextKey<E>): E?

    fun <R> fold(initial: R, operation: (R, ContextElement) -> R): R

    operator fun plus(context: CoroutineContext): CoroutineContext {
        return ContextDefaults.plusContext(this, context)
    }

    fun minusKey(key: ContextKey<*>): CoroutineContext

    /**
     * Marker type with no members; get and minusKey match elements by comparing keys.
     */
    interface ContextKey<E : ContextElement>

    interface ContextElement : CoroutineContext {

        val key: ContextKey<*>

        override operator fun <E : ContextElement> get(key: ContextKey<E>): E? =
            ContextElementDefaults.getElement(this, key)

        override fun <R> fold(initial: R, operation: (R, ContextElement) -> R): R =
            ContextElementDefaults.foldElement(this, initial, operation)

        override fun minusKey(key: ContextKey<*>): CoroutineContext =
            ContextElementDefaults.minusElementKey(this, key)

        object ContextElementDefaults {
            fun <R> foldElement(element: ContextElement, initial: R, operation: (R, ContextElement) -> R): R {
                return operation(initial, element)
            }

            fun <E : ContextElement> getElement(element: ContextElement, key: ContextKey<E>): E? {
                // Keys are compared with ==. The unchecked cast assumes that a key is only used by
                // elements of type E.
                return if (element.key == key) {
                    @Suppress("UNCHECKED_CAST")
                    element as E
                } else {
                    null
                }
            }

            fun minusElementKey(element: ContextElement, key: ContextKey<*>): CoroutineContext {
                // Removing the element's own key leaves nothing, and any other key leaves the
                // element unchanged.
                return if (element.key == key) EmptyContext else element
            }

            fun plusContext(element: ContextElement, context: CoroutineContext): CoroutineContext {
                return ContextDefaults.plusContext(element, context)
            }
        }
    }

    object ContextDefaults {
        // Adds each element of the other context, keeping a continuation interceptor last
        fun plusContext(context: CoroutineContext, other: CoroutineContext): CoroutineContext {
            // Adding EmptyContext changes nothing. Otherwise each element of other is folded into
            // the accumulator and replaces any element with the same key, so the right-hand side
            // wins on duplicates.
            return if (other === EmptyContext) context else other.fold(context) { acc, element ->
                val removed = acc.minusKey(element.key)
                // If removing the key left nothing, the new element alone is the result.
                if (removed === EmptyContext) element else {
                    // Any interceptor is taken out and re-added after the new element, so it stays
                    // on the outermost node where get checks first. For example, [a, I] + b gives
                    // ((a, b), I) and not ((a, I), b).
                    val interceptor = removed[ContinuationElement]
                    if (interceptor == null) CombinedContext(
                        removed,
                        element
                    ) else {
                        val left = removed.minusKey(ContinuationElement)
                        // If the interceptor was all that remained, the result is just (element,
                        // interceptor).
                        if (left === EmptyContext) CombinedContext(
                            element,
                            interceptor
                        ) else CombinedContext(
                            CombinedContext(
                                left,
                                element
                            ), interceptor
                        )
                    }
                }
            }
        }
    }
}
