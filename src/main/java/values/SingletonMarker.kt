/*
 * Enum with exactly one constant, INSTANCE, so the type has a single value.
 */
package values

enum class SingletonMarker {
    INSTANCE
}
