/*
 * Display contract for a song list: single items, empty, error and loading states, plus removals
 * and updates identified by a SongLink.
 */
package app.detail

import app.song.SongLink
import app.song.SongRecord

interface ItemListScreen {

    fun showItem(item: SongRecord)

    fun showEmpty()

    fun showError()

    fun setLoading(isLoading: Boolean)

    fun clearItems()

    fun onItemRemoved(item: SongLink)

    fun onItemUpdated(
        oldItem: SongLink,
        newItem: SongRecord
    )
}
