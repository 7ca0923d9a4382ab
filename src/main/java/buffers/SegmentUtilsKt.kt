/*
 * Finds which segment of a SegmentedByteString holds a byte position by binary search over the
 * directory of cumulative segment end offsets.
 */
package buffers

import okio.SegmentedByteString

internal fun IntArray.binarySearch(value: Int, fromIndex: Int, toIndex: Int): Int {
    var low = fromIndex
    var high = toIndex - 1

    while (low <= high) {
        val mid = (low + high).ushr(1)
        val midVal = get(mid)

        when {
            midVal < value -> low = mid + 1
            midVal > value -> high = mid - 1
            else -> return mid // value found
        }
    }
    // When the value is not found, the result is -(insertion point + 1), which inv() turns back
    // into the insertion point.
    return -(low + 1) // value not found
}

internal fun SegmentedByteString.segment(pos: Int): Int {
    // Searches for pos + 1 because directory holds end offsets. With ends [3, 7], pos 3 searches
    // 4, misses with -2, and inv gives segment 1.
    val i = directory.binarySearch(pos + 1, 0, segments.size)
    return if (i >= 0) i else i.inv()
}
