/*
 * Exposes enabled and checked booleans, a setter for enabled, and setFlag.
 */
package app.presentation

interface FlagStore {
    fun isEnabled(): Boolean
    fun isChecked(): Boolean
    fun setEnabled(isEnabled: Boolean)
    fun setFlag(status: String?, defaultValue: Boolean)
}
