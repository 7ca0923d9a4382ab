/*
 * Cursor-backed song list: CursorMapper turns each row into a Song, which is bound to a view
 * holder together with the click listener and the current sort order. openCursor moves the
 * adapter's cursor to a position, reads its first column as an id and returns the cursor that
 * DataSource gives for that song.
 */
package app.songlist

import android.database.Cursor
import android.view.ViewGroup
import app.adapter3.CursorAdapter
import app.data.mapper.CursorMapper
import app.database2.DataSource
import listener.SongResultListener
import app.song.Song
import app.ui.song.SongItemViewHolder as SongViewHolder2
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

class SongListAdapter(
    var sortType: SortOrder,
    private val clickListener: SongResultListener
) : CursorAdapter<SongViewHolder2, Song>() {

    private val cursorMapper = CursorMapper()

    override fun mapRow(cursor: Cursor): Song? {
        return cursorMapper.readSong(cursor)
    }

    override fun onBindViewHolder(holder: SongViewHolder2, position: Int) {
        // If getItem returns null, the holder is left unbound.
        val song = getItem(position) ?: return
        holder.bind(song, clickListener)
        // sortType is public and mutable, and a change shows up the next time a row is bound.
        holder.setSortType(sortType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder2 {
        return SongViewHolder2(parent.inflateLayout(R.layout.item_song))
    }

    override fun openCursor(position: Int): Cursor? {
        val cursor: Cursor = getCursor() ?: return null
        val songDataSource: DataSource = getObserver() ?: return null
        // A closed or empty cursor gives null, so no query is made.
        return if (cursor.isClosed || cursor.count.equals(0)) {
            null
        } else {
            // position must lie within the cursor's rows; column 0 is read as the song id.
            cursor.moveToPosition(position)
            cursor.getString(0).let(songDataSource::querySongById)
        }
    }

}
