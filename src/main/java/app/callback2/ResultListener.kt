/*
 * A listener that receives a nullable HistoryFragment, and a builder that chains withListener
 * before build.
 */
package app.callback2

import app.catalog.HistoryFragment

interface ResultListener {
    fun onResult(album: HistoryFragment?)

    interface ResultListenerBuilder {
        fun withListener(listener: HistoryFragment?): ResultListenerBuilder?
        fun build(): ResultListener?
    }
}
