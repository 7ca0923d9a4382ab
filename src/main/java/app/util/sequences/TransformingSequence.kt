package app.util.sequences

/** A sequence which returns the results of some given function applied to the elements of some other sequence. */
internal class TransformingSequence<T, R>(
    private val source: Sequence<T>,
    private val transformer: (T) -> R
) : Sequence<R> {

    /**
     * Each iterator() call opens a fresh source iterator.
     */
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        private val iterator = source.iterator()
        // The transformer runs lazily, once per next; hasNext never calls it.
        override fun next(): R {
            return transformer(iterator.next())
        }

        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }
    }

}
