package callbacks2

import kotlin.reflect.KProperty

/**
 * Also a plain function of T, so it can be passed wherever (T) -> V is expected.
 */
interface ValueProvider<T, V> : KProperty<V>, (T) -> V {

    val source: ValueSource<T, V>

    /**
     * Returns the value of the property of the entity.
     *
     * @param entity the entity for which the value is obtained.
     * @return the result.
     */
    operator fun get(entity: T): V

    interface ValueSource<T, V> : ResultHolder<V>, (T) -> V
}
