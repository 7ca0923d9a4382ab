/*
 * Holds an AuthToken with optional integer flags, and hasFlags reports whether any flag is
 * nonzero.
 */
package app.selection

class Selection(val state: AuthToken, private val flags: Int = 0) {
    fun hasFlags(): Boolean {
        return flags != 0
    }
}
