/*
 * View contract to refresh, clear, show names or show one SongArtistSelection.
 */
package app.view2

import app.song.SongArtistSelection

interface ListView {
    fun refresh()
    fun clear()
    fun showNames(names: List<String>)
    fun showItem(item: SongArtistSelection)
}
