/*
 * Wraps a sequence in an atomic reference, and the first iterator() call takes it out.
 */
package app.util.sequences

import java.util.concurrent.atomic.AtomicReference

/** A sequence which can be iterated only once. */
internal class ConsumeOnceSequence<T>(
    sequence: Sequence<T>
) : Sequence<T> {

    private val sequenceRef = AtomicReference(sequence)

    override fun iterator(): Iterator<T> {
        // getAndSet clears the reference in one atomic step, so any later or concurrent call gets
        // null and throws.
        val sequence = sequenceRef.getAndSet(null)
            ?: throw IllegalStateException("This sequence can be consumed only once.")
        return sequence.iterator()
    }

}
