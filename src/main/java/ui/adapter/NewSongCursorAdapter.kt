/*
 * Lists songs from a database cursor using the item_song_new_catalog layout. Unlike the grid
 * adapter, it binds each row without touching the divider. openCursor maps a position to that
 * song's own cursor through the observer's DataSource, and mapRow reads a Song from it.
 */
package ui.adapter

import android.database.Cursor
import android.view.ViewGroup
import app.adapter3.CursorAdapter
import app.data.mapper.CursorMapper
import listener.SongResultListener
import app.song.Song
import app.ui.song.SongItemViewHolder as SongViewHolder2
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout

class NewSongCursorAdapter(private val clickListener: SongResultListener) :
    CursorAdapter<SongViewHolder2, Song?>() {

    private val mapper = CursorMapper()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder2 {
        val view = inflateLayout(parent, R.layout.item_song_new_catalog, false)
        return SongViewHolder2(view)
    }

    override fun onBindViewHolder(holder: SongViewHolder2, position: Int) {
        val item = getItem(position) ?: return
        holder.bind(item, clickListener)
    }

    override fun openCursor(position: Int): Cursor? {
        val cursor = getCursor() ?: return null
        val dataSource = getObserver() ?: return null
        // Without an open, non-empty cursor there is no id to read, so no lookup is made.
        if (cursor.isClosed || cursor.count == 0) return null

        cursor.moveToPosition(position)
        // The first column holds the id used to query the song. position is expected to be a valid
        // row, since the move result is not checked.
        val id = cursor.getString(0)
        return dataSource.querySongById(id)
    }


    override fun mapRow(cursor: Cursor): Song? {
        return mapper.readSong(cursor)
    }
}
