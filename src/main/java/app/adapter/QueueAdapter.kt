/*
 * Shows a song queue in RankedSongViewHolder rows and marks as selected any row whose code equals
 * selectedId. currentIndex is fixed at construction and passed to every bind, along with the
 * last-row flag and the QueueCallback.
 */
package app.adapter

import android.view.ViewGroup
import app.adapter3.ListAdapter
import app.song.SongQueue
import app.ui.song.RankedSongViewHolder
import app.ui.song.RankedSongViewHolder.OnRankedSongClickListener
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout

class QueueAdapter(
    private val currentIndex: Int,
    private val callback: QueueCallback
) : ListAdapter<SongQueue, RankedSongViewHolder>() {
    /**
     * Null means no row is selected. Otherwise the value is compared with each SongQueue.code.
     */
    private var selectedId: Int? = null

    override fun onBindViewHolder(holder: RankedSongViewHolder, position: Int) {
        val item = items.getOrNull(position) ?: return
        val last = position == items.lastIndex
        val selected = selectedId != null && item.code == selectedId
        holder.bind(item, selected, currentIndex, last, callback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankedSongViewHolder {
        return RankedSongViewHolder(parent.inflateLayout(R.layout.item_song_queue))
    }

    /**
     * Rebinds every row so the selected mark follows the given id. Null clears the mark from all
     * rows.
     */
    fun setSelectedId(selectedId: Int?) {
        notifyDataSetChanged()
        this.selectedId = selectedId
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Adds nothing of its own; taps arrive through OnRankedSongClickListener.
     */
    interface QueueCallback : OnRankedSongClickListener
}
