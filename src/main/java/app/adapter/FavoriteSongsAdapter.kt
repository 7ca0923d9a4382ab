/*
 * Lists favourite songs and lets them be reordered by dragging. As a MoveListener, it moves
 * entries inside its own list and notifies the RecyclerView. Each row shows the song with the
 * current sortType, and every row except the last shows a divider.
 */
package app.adapter

import android.view.ViewGroup
import app.adapter3.ListAdapter
import listener.SongResultListener
import app.song.Song
import app.ui.song.SortItemViewHolder
import app.ui.swipe.SwipeCallback.MoveListener
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

class FavoriteSongsAdapter(
    var sortType: SortOrder,
    private val clickListener: SongResultListener
) : ListAdapter<Song, SortItemViewHolder>(), MoveListener {

    /**
     * Set to true only by onItemMove and never reset here, so it stays true after the first move.
     */
    var isChanged: Boolean = false

    override fun onBindViewHolder(holder: SortItemViewHolder, position: Int) {
        val song = items.getOrNull(position) ?: return
        holder.setSortType(sortType)
        holder.bind(song, clickListener)
        holder.setDividerHidden(position == items.lastIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortItemViewHolder {
        return SortItemViewHolder(parent.inflateLayout(R.layout.item_song_favorite))
    }

    /**
     * The item is removed first and then inserted at toPosition. For example, a move from 2 to 3
     * turns [a, b, c, d] into [a, b, d, c]. An out-of-range fromPosition changes nothing.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        val item = items.getOrNull(fromPosition) ?: return
        isChanged = true
        items.removeAt(fromPosition)
        items.add(toPosition, item)
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
