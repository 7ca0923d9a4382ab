/*
 * Declares a SearchReplyFragment handler plus a nested builder that takes one fragment and builds
 * the callback.
 */
package app.listeners

import app.search.results.SearchReplyFragment

interface ListCallback {
    fun onValue(fragment: SearchReplyFragment)

    interface ListCallbackBuilder {
        fun withValue(fragment: SearchReplyFragment): ListCallbackBuilder
        fun build(): ListCallback
    }
}
