/*
 * Declares a SongSearchResultFragment event handler plus a nested builder that takes one fragment
 * and builds the callback.
 */
package app.listeners

import app.search.results.SongSearchResultFragment

interface QueueCallback {
    fun onEvent(fragment: SongSearchResultFragment)

    interface QueueCallbackBuilder {
        fun withEvent(fragment: SongSearchResultFragment): QueueCallbackBuilder
        fun build(): QueueCallback
    }
}
