/*
 * A listener notified with a nullable FavoriteFragment, and a builder that chains withListener
 * before build.
 */
package app.callback2

import app.catalog.FavoriteFragment

interface SimpleListener {
    fun notifyListener(album: FavoriteFragment?)

    interface SimpleListenerBuilder {
        fun withListener(listener: FavoriteFragment?): SimpleListenerBuilder?
        fun build(): SimpleListener?
    }
}
