/*
 * Declares a SearchFragment handler plus a nested builder that takes the fragment and an optional
 * SearchHost source before build.
 */
package app.listeners

import app.search.results.SearchFragment
import search.SearchHost

interface SongCallback {
    fun onItem(fragment: SearchFragment)

    interface SongCallbackBuilder {
        fun withItem(fragment: SearchFragment): SongCallbackBuilder
        fun withSource(source: SearchHost?): SongCallbackBuilder
        fun build(): SongCallback
    }
}
