/*
 * Holds one process-wide mutable flag that is false until code sets it.
 */
package evolution.studio.evoclubuserseries.application.utils

object ToggleState {
    var isEnabled: Boolean = false
}
