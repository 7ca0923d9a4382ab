/*
 * Screen contract: show details from a SongCursorData, or hide them.
 */
package app.detail

import app.song.SongCursorData

interface DetailScreen {

    fun showDetails(itemData: SongCursorData)

    fun hide()
}
