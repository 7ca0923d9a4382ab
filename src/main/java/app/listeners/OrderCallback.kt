/*
 * Declares a handler for ArtistSearchResultFragment results plus a nested builder that takes one
 * and builds the callback.
 */
package app.listeners

import app.search.results.ArtistSearchResultFragment

interface OrderCallback {
    fun onResult(result: ArtistSearchResultFragment)

    interface OrderCallbackBuilder {
        fun withResult(result: ArtistSearchResultFragment): OrderCallbackBuilder
        fun build(): OrderCallback
    }
}
