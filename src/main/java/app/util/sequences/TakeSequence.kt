/*
 * Yields the elements of the source sequence after skipping its first count elements. Each
 * iterator skips lazily on its first hasNext or next call, and stops skipping early if the source
 * runs out.
 */
package app.util.sequences

internal class TakeSequence<T>(
    private val sequence: Sequence<T>,
    private val count: Int
) : Sequence<T>, DroppableSequence<T> {

    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    override fun drop(n: Int): Sequence<T> {
        val newCount = count + n
        // drop(2) on a count of 3 gives a skip of 5; if the sum overflows Int to a negative value,
        // this sequence is wrapped in one that skips n more.
        return if (newCount < 0) TakeSequence(this, n) else TakeSequence(sequence, newCount)
    }

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        private val sourceIterator = sequence.iterator()
        private var remaining = count

        private fun skipRemaining() {
            while (remaining > 0 && sourceIterator.hasNext()) {
                sourceIterator.next()
                remaining--
            }
        }

        override fun next(): T {
            skipRemaining()
            return sourceIterator.next()
        }

        override fun hasNext(): Boolean {
            skipRemaining()
            return sourceIterator.hasNext()
        }
    }

}
