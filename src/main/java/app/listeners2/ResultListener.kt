/*
 * Listener built by its Builder from a ChooseClubFragment; onResult receives that fragment type.
 */
package app.listeners2

import choose.club.ChooseClubFragment

interface ResultListener {
    interface Builder {
        fun setListener(listener: ChooseClubFragment): Builder

        fun build(): ResultListener
    }

    fun onResult(fragment: ChooseClubFragment)
}
