/*
 * Shows songs whose ids come from an IdListSource, followed by one reply row whose click is sent
 * to onMore. Each song is fetched when its row is bound: the id at that position is turned into a
 * string and opens a single-song cursor through the source's data source. CursorMapper.readSong
 * builds the Song, which the holder binds with the callback as its SongResultListener.
 */
package ui.adapter2

import android.database.Cursor
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter3.CursorSource
import app.adapter3.ReleasingAdapter
import app.data.mapper.CursorMapper
import listener.SongResultListener
import app.song.IdListSource
import app.song.Song
import app.ui.song.SongItemViewHolder as SongViewHolder2
import app.viewholder.ActionViewHolder
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout

class SongAdapter(
    private val dataSource: IdListSource,
    private val callback: SongCallback
) : ReleasingAdapter<RecyclerView.ViewHolder>(), CursorSource<Song?> {
    interface SongCallback : SongResultListener {
        fun onMore()
    }

    private enum class SongViewType {
        ITEM,
        REPLY
    }

    private val cursorMapper = CursorMapper()

    override fun mapRow(cursor: Cursor): Song? {
        return cursorMapper.readSong(cursor)
    }

    override fun openCursor(position: Int): Cursor? {
        // A position past the end of the id list returns null instead of throwing, and the id is
        // queried in its string form.
        val id = dataSource.idList.getOrNull(position)?.toString() ?: return null
        return dataSource.dataSource.querySongById(id)
    }

    // One extra row at the end for the reply action.
    override fun getItemCount(): Int {
        return dataSource.idList.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only position idList.size, the extra row added by getItemCount, falls outside the list
        // in practice, so it is the reply row. An empty list shows just that one row.
        return if (position >= 0 && position < dataSource.idList.size) {
            SongViewType.ITEM.ordinal
        } else {
            SongViewType.REPLY.ordinal
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SongViewHolder2 -> {
                // readFirst works through this adapter's openCursor and mapRow. A null result,
                // such as an id with no matching song, leaves the holder unbound.
                val song = CursorSource.CursorSourceHelper.readFirst(this, position) ?: return
                holder.bind(song, callback)
                // The divider is hidden only on the last song, the row just above the reply row.
                holder.setDividerHidden(position == dataSource.idList.lastIndex)
            }
            is ActionViewHolder -> {
                holder.setClickListener { onMoreClicked(it) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the ordinal produced by getItemViewType, so values()[viewType] recovers the
        // entry.
        return when (SongViewType.values()[viewType]) {
            SongViewType.ITEM -> SongViewHolder2(parent.inflateLayout(R.layout.item_song))
            SongViewType.REPLY -> ActionViewHolder(parent.inflateLayout(R.layout.item_search_reply))
        }
    }

    private fun onMoreClicked(view: View) {
        callback.onMore()
    }
}
