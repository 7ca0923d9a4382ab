/*
 * Iterates an array in order; a call past the end restores the index and throws
 * NoSuchElementException.
 */
package app.util

internal class ArrayIterator<out T>(private val array: Array<out T>) : Iterator<T> {
    private var index = 0

    override fun hasNext(): Boolean = index < array.size

    override fun next(): T {
        try {
            val next = array[index++]
            return next
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
