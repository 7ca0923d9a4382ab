/*
 * Listener built by its Builder from a ClubReviewFragment; onProgress receives that fragment type.
 */
package app.listeners2

import choose.club.ClubReviewFragment

interface ProgressListener {
    interface Builder {
        fun setListener(listener: ClubReviewFragment): Builder

        fun build(): ProgressListener
    }

    fun onProgress(fragment: ClubReviewFragment)
}
