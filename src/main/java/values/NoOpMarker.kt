/*
 * Enum with exactly one constant, INSTANCE, giving a type with one value.
 */
package values

enum class NoOpMarker {
    INSTANCE
}
