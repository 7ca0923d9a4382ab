/*
 * Shows a plain list of Song items in item_song rows. Each row is bound to the shared click
 * listener, and only the final row hides its divider. The divider state is set when a row is
 * bound, so it changes only when that row is bound again.
 */
package ui.adapter

import android.view.ViewGroup
import app.adapter3.ListAdapter
import listener.SongResultListener
import app.song.Song
import app.ui.song.SongItemViewHolder as SongViewHolder2
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout

class SongAdapter(private val clickListener: SongResultListener) :
    ListAdapter<Song, SongViewHolder2>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder2 {
        val inflatedView = inflateLayout(parent, R.layout.item_song, false)
        return SongViewHolder2(inflatedView)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: SongViewHolder2, position: Int) {
        // A position past the end of the list returns before anything is bound.
        val item = items.getOrNull(position) ?: return
        holder.bind(item, clickListener)

        val lastIndex = items.lastIndex
        // Only the final item hides the divider; an empty list never reaches this line.
        holder.setDividerHidden(position == lastIndex)
    }
}
