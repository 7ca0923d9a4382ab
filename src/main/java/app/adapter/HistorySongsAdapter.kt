/*
 * Lists previously played songs in HistoryTimeViewHolder rows. Each row comes from a
 * SongWithOrder, which supplies both the song and the history data for its holder. The sort type
 * is fixed at construction and shared by every row, and song taps go to the SongResultListener.
 */
package app.adapter

import android.view.ViewGroup
import app.adapter3.ListAdapter
import listener.SongResultListener
import app.song.SongWithOrder
import app.ui.song.HistoryTimeViewHolder
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

/**
 * Each row binds its song, then the sort type, then the history data. Only the last row shows true
 * for setDividerHidden.
 */
class HistorySongsAdapter(
    private val sortType: SortOrder,
    private val clickListener: SongResultListener
) : ListAdapter<SongWithOrder, HistoryTimeViewHolder>() {

    override fun onBindViewHolder(holder: HistoryTimeViewHolder, position: Int) {
        // Positions past the end of the list bind nothing.
        val item = items.getOrNull(position) ?: return
        val last = position == items.lastIndex
        holder.bind(item.song, clickListener)
        holder.setSortType(sortType)
        holder.bindHistory(item)
        holder.setDividerHidden(last)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryTimeViewHolder {
        return HistoryTimeViewHolder(parent.inflateLayout(R.layout.item_song_history))
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
