/*
 * Callback that accepts a SettingsFragment; its builder chains setListener calls before build.
 */
package app.callback

import app.profile.SettingsFragment

interface ItemCallback {
    interface ItemCallbackBuilder {
        fun setListener(settingsFragment: SettingsFragment): ItemCallbackBuilder
        fun build(): ItemCallback
    }

    fun accept(settingsFragment: SettingsFragment)
}
