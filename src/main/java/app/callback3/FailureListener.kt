/*
 * Callback that acts on a CollectionsFragment, with a builder that takes the fragment before
 * build() creates the listener.
 */
package app.callback3

import app.collections.CollectionsFragment

interface FailureListener {
    fun handle(handler: CollectionsFragment)

    interface FailureListenerBuilder {
        fun withHandler(handler: CollectionsFragment): FailureListenerBuilder
        fun build(): FailureListener
    }
}
