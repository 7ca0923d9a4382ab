/*
 * Copies a collection's elements into an array, sized from the size the collection reports but
 * taking the real count from its iterator. The result is trimmed when fewer elements arrive and
 * grown by about half when more arrive. The second form fills the caller's array when it fits, and
 * otherwise makes a new array of the same element type.
 */
package app.util

/**
 * Shared result for empty collections, so no new array is made for them.
 */
private val EMPTY_ARRAY = emptyArray<Any?>()

fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any>(size)
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    if (!iterator.hasNext()) return result
                    // grow by about half, capped just below Int.MAX_VALUE
                    var newSize = (i * 3 + 1) ushr 1
                    // The unsigned shift keeps growth correct while 3i+1 fits in 32 bits (i = 10
                    // gives 15). Past that it wraps to at most i, so the size is pinned just below
                    // Int.MAX_VALUE.
                    if (newSize <= i) {
                        if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                        newSize = Int.MAX_VALUE - 2
                    }
                    result = java.util.Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    return java.util.Arrays.copyOf(result, i)
                }
            }
        }
    }
    return EMPTY_ARRAY
}

@Suppress("UNCHECKED_CAST")
fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        // A null in slot 0 marks the caller's array as holding no elements.
        if (array.isNotEmpty()) array[0] = null
    } else {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            // reuse the given array when it is large enough
            var result: Array<Any?> = if (size <= array.size) {
                array
            } else {
                java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            }
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    if (!iterator.hasNext()) return result
                    // grow by about half, capped just below Int.MAX_VALUE
                    var newSize = (i * 3 + 1) ushr 1
                    if (newSize <= i) {
                        if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                        newSize = Int.MAX_VALUE - 2
                    }
                    result = java.util.Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    if (result === array) {
                        // A null after the last element marks where the copied elements end.
                        array[i] = null
                        return array
                    }
                    return java.util.Arrays.copyOf(result, i)
                }
            }
        }
        if (array.isNotEmpty()) array[0] = null
    }
    return array
}
