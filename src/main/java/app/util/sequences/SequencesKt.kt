/*
 * Helpers that turn an iterator or sequence into one that can be iterated only once.
 */
package app.util.sequences

fun <T> Iterator<T>.asSequence(): Sequence<T> {
    return Sequence { this }.constrainOnce()
}

fun <T> Sequence<T>.constrainOnce(): Sequence<T> {
    // An already-wrapped sequence is returned as it is, without a second wrapper.
    return if (this is ConsumeOnceSequence) this else ConsumeOnceSequence(this)
}
