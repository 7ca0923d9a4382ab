/*
 * Callback that acts on a CollectionsMoreFragment, with a builder that takes the fragment before
 * build() returns the listener.
 */
package app.callback3

import app.collections.CollectionsMoreFragment

interface ResultListener {
    fun handle(handler: CollectionsMoreFragment)

    interface ResultListenerBuilder {
        fun withHandler(handler: CollectionsMoreFragment): ResultListenerBuilder
        fun build(): ResultListener
    }
}
