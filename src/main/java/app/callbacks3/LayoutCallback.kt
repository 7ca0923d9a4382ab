/*
 * Lambda-friendly callback that accepts a CurrentSongFragment, plus a builder interface that sets
 * that listener and builds one.
 */
package app.callbacks3

import app.song.current.CurrentSongFragment

fun interface LayoutCallback {

    interface LayoutCallbackBuilder {
        fun withListener(listener: CurrentSongFragment): LayoutCallbackBuilder
        fun build(): LayoutCallback
    }

    fun accept(listener: CurrentSongFragment)
}
