package callbacks2

/**
 * Adds no members of its own; it only joins Source and Function under one type.
 */
interface ResultHolder<R> : Source<R>, Function<R>
