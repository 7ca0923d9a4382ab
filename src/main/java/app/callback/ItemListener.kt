/*
 * Listener that accepts a ProfileFragment; its builder takes a nullable fragment before build.
 */
package app.callback

import app.profile.ProfileFragment

interface ItemListener {
    interface ItemListenerBuilder {
        fun setListener(fragment: ProfileFragment?): ItemListenerBuilder
        fun build(): ItemListener
    }

    fun accept(profileFragment: ProfileFragment)
}
