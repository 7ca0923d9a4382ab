package callbacks2

import kotlin.reflect.KProperty

/**
 * Adds no members of its own; it only joins KProperty.Accessor and Function under one type.
 */
interface ResultHolder<R> : KProperty.Accessor<R>, Function<R>
