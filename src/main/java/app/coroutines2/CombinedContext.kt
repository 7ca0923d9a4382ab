/*
 * Stores a context as a left-leaning chain: each node holds one element plus the rest of the
 * context on its left, and the chain ends in a plain element. Lookups walk from the newest element
 * leftward, fold visits elements oldest first, and minusKey rebuilds only the nodes between here
 * and the removed element. Equality compares sizes and then checks that every element of one chain
 * is found in the other, so element order does not matter. For serialization the chain is swapped
 * for a flat array, and readResolve adds the elements back with plus.
 */
package app.coroutines2

import java.io.Serializable

class CombinedContext(
    private val left: CoroutineContext,
    private val element: CoroutineContext.ContextElement
) : CoroutineContext, Serializable {

    private fun containsElement(element: CoroutineContext.ContextElement): Boolean {
        return get(element.key) == element
    }

    private fun containsAll(context: CombinedContext): Boolean {
        var current = context
        while (true) {
            if (!containsElement(current.element)) return false
            val next = current.left
            if (next is CombinedContext) {
                current = next
            } else {
                // Chains built by plusContext and minusKey end in a single element rather than an
                // empty context, which is what this cast relies on.
                return containsElement(next as CoroutineContext.ContextElement)
            }
        }
    }

    private fun size(): Int {
        var cur = this
        // Starts at 2 because this node holds one element and its left side holds at least one
        // more. Each further node on the left adds one, so (a, b) on the left of c gives 3.
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    override fun <E : CoroutineContext.ContextElement> get(key: CoroutineContext.ContextKey<E>): E? {
        var current = this
        while (true) {
            // Checks this node's element before moving left and returns the first match, so the
            // search stops as soon as a key is found.
            current.element.get(key)?.let { return it }
            val next = current.left
            if (next is CombinedContext) {
                current = next
            } else {
                return next.get(key)
            }
        }
    }

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.ContextElement) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun minusKey(key: CoroutineContext.ContextKey<*>): CoroutineContext {
        // If this node's element has the key, dropping the node leaves just the left part.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // The left side did not change, so the key was absent and this same instance is
            // returned.
            newLeft === left -> this
            // The left side became empty, so this element alone is the whole remaining context.
            newLeft === EmptyContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    // Serializes the chain as a flat array of its elements
    private fun writeReplace(): Any {
        // n sizes the array, fold then fills it from oldest to newest, and the check confirms that
        // both counts agree.
        val n = size()
        val elements = arrayOfNulls<CoroutineContext?>(n)
        var index = 0
        fold(Unit) { _, element ->
            elements[index++] = element
        }
        check(index == n)
        return SerializedContext(elements)
    }

    /**
     * Sums the hash of the left part and the element's hash, so the result does not depend on
     * element order, which matches equals.
     */
    override fun hashCode(): Int {
        return left.hashCode() + element.hashCode()
    }

    /**
     * Sizes must match first, because containsAll only shows that one chain is a subset of the
     * other.
     */
    override fun equals(other: Any?): Boolean =
        (this === other || other is CombinedContext && other.size() == size() && other.containsAll(this))

    /**
     * Elements a then b print as [a, b].
     */
    override fun toString(): String = "[" + fold("") { acc, element ->
        if (acc.isEmpty()) element.toString() else "$acc, $element"
    } + "]"

    private class SerializedContext(
        private val elements: Array<CoroutineContext?>
    ) : Serializable {
        // Rebuilds the context by adding the elements back one by one
        private fun readResolve(): Any {
            // Starting from EmptyContext, plus rebuilds the chain and applies its key replacement
            // and interceptor ordering again.
            return elements.fold(EmptyContext) { acc, e ->
                acc + e!!
            }
        }
    }
}
