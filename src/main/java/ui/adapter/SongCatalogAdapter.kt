/*
 * Grid version of the song list. It uses the same row layout as the cursor-backed catalog, but
 * rows come from the items list and the column count is set after construction.
 */
package ui.adapter

import android.view.ViewGroup
import app.adapter3.ListAdapter
import listener.SongResultListener
import app.song.Song
import app.ui.song.SongItemViewHolder as SongViewHolder2
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout

class SongCatalogAdapter(private val clickListener: SongResultListener) :
    ListAdapter<Song, SongViewHolder2>() {

    /**
     * Starts at 0, and the modulo in onBindViewHolder throws for 0, so setColumnCount must receive
     * a positive value before any row is bound.
     */
    private var columnCount = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder2 {
        val inflatedView = inflateLayout(parent, R.layout.item_song_catalog, false)
        return SongViewHolder2(inflatedView)
    }

    /**
     * Only rows bound afterwards see the new count; rows already on screen keep their divider
     * state.
     */
    fun setColumnCount(count: Int) {
        columnCount = count
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: SongViewHolder2, position: Int) {
        // A position past the end of the list returns before anything is bound.
        val item = items.getOrNull(position) ?: return
        holder.bind(item, clickListener)

        val columnCount = columnCount
        // With 3 columns, positions 2, 5 and 8 end a row and hide the divider.
        val isLastItem = (position + 1) % columnCount == 0
        holder.setDividerHidden(isLastItem || columnCount == 1)
    }
}
