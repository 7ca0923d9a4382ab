/*
 * Lambda-friendly callback that accepts a LyricsFragment, plus a builder that sets that listener
 * and builds one.
 */
package app.callbacks3

import app.lyrics.LyricsFragment

fun interface NodeCallback {

    interface NodeCallbackBuilder {
        fun withListener(listener: LyricsFragment): NodeCallbackBuilder
        fun build(): NodeCallback
    }

    fun accept(listener: LyricsFragment)
}
