/*
 * Shows artists whose ids come from an IdListSource, followed by one reply row that calls onMore
 * when clicked. Each artist is fetched when its row is bound: the id at that position opens a
 * single-artist cursor through the source's data source, and CursorMapper.readArtist builds the
 * Artist. The holder then binds that Artist with the callback as its click listener.
 */
package ui.adapter2

import android.database.Cursor
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter3.CursorSource
import app.adapter3.ReleasingAdapter
import app.data.mapper.CursorMapper
import listener.ArtistClickListener
import app.song.Artist
import app.song.IdListSource
import app.ui.song.ArtistItemViewHolder
import app.viewholder.ActionViewHolder
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout

class ArtistAdapter(
    private val dataSource: IdListSource,
    private val callback: ArtistCallback
) : ReleasingAdapter<RecyclerView.ViewHolder>(),
    CursorSource<Artist?> {
    interface ArtistCallback : ArtistClickListener {
        fun onMore()
    }

    /**
     * Entry ordinals serve as the RecyclerView view types, and onCreateViewHolder turns them back
     * into entries with values()[viewType].
     */
    private enum class ArtistViewType {
        ITEM,
        REPLY
    }

    private val cursorMapper = CursorMapper()

    override fun mapRow(cursor: Cursor): Artist? {
        return cursorMapper.readArtist(cursor)
    }

    override fun openCursor(position: Int): Cursor? {
        // A position past the end of the id list returns null instead of throwing.
        val id = dataSource.idList.getOrNull(position) ?: return null
        return dataSource.dataSource.queryArtistById(id)
    }

    // One extra row at the end for the reply action.
    override fun getItemCount(): Int {
        return dataSource.idList.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only position idList.size, the extra row added by getItemCount, falls outside the list
        // in practice. With no ids, the single row 0 is the reply row.
        return if (position >= 0 && position < dataSource.idList.size) {
            ArtistViewType.ITEM.ordinal
        } else {
            ArtistViewType.REPLY.ordinal
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ArtistItemViewHolder -> {
                // readFirst is given this adapter, whose openCursor and mapRow supply the query
                // and the mapping. A null result leaves the holder unbound.
                val artist = CursorSource.CursorSourceHelper.readFirst(this, position) ?: return
                holder.bind(artist, callback)
                // The divider is hidden only on the last artist, the row just above the reply row.
                holder.setDividerHidden(position == dataSource.idList.lastIndex)
            }
            is ActionViewHolder -> {
                holder.setClickListener { onMoreClicked(it) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (ArtistViewType.values()[viewType]) {
            ArtistViewType.ITEM -> ArtistItemViewHolder(parent.inflateLayout(R.layout.item_artist))
            ArtistViewType.REPLY -> ActionViewHolder(parent.inflateLayout(R.layout.item_search_reply))
        }
    }

    private fun onMoreClicked(view: View) {
        callback.onMore()
    }
}
