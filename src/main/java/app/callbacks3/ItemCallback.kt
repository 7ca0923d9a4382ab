/*
 * Lambda-friendly callback that accepts a CurrentArtistFragment, plus a builder interface that
 * sets that listener and builds one.
 */
package app.callbacks3

import app.song.current.CurrentArtistFragment

fun interface ItemCallback {

    interface ItemCallbackBuilder {
        fun withListener(listener: CurrentArtistFragment): ItemCallbackBuilder
        fun build(): ItemCallback
    }

    fun accept(listener: CurrentArtistFragment)
}
