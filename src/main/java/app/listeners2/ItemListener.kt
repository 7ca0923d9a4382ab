/*
 * Listener built by its Builder from a ClubFragment; onResult receives that fragment type.
 */
package app.listeners2

import choose.club.ClubFragment

interface ItemListener {
    interface Builder {
        fun setListener(listener: ClubFragment): Builder

        fun build(): ItemListener
    }

    fun onResult(fragment: ClubFragment)
}
