/*
 * Shows songs from a database cursor in a grid of columnCount columns, hiding the divider at the
 * end of each row. openCursor reads a song id from the first column of the shared cursor and asks
 * the observer's DataSource for that song's own cursor. mapRow turns a cursor row into a Song
 * through CursorMapper.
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

class CatalogCursorAdapter(private val columnCount: Int,
            private val clickListener: SongResultListener,
        ) : CursorAdapter<SongViewHolder2, Song?>() {

    private val mapper = CursorMapper()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder2 {
        val view = inflateLayout(parent, R.layout.item_song_catalog, false)
        return SongViewHolder2(view)
    }

    override fun onBindViewHolder(holder: SongViewHolder2, position: Int) {
        val item = getItem(position) ?: return
        holder.bind(item, clickListener)

        val columnCount = columnCount
        // With 3 columns, positions 2, 5 and 8 end a row and hide the divider.
        val isLastItem = (position + 1) % columnCount == 0
        // A single column hides every divider. columnCount must be non-zero, since the modulo
        // above throws for 0.
        holder.setDividerHidden(isLastItem || columnCount == 1)
    }

    override fun openCursor(position: Int): Cursor? {
        val cursor = getCursor() ?: return null
        val dataSource = getObserver() ?: return null
        // A closed or empty cursor yields null rather than a lookup.
        if (cursor.isClosed || cursor.count == 0) return null
        // The result of the move is not checked, so position is expected to lie within the
        // cursor's rows before getString(0) reads the id.
        cursor.moveToPosition(position)
        val id = cursor.getString(0)
        return dataSource.querySongById(id)
    }

    override fun mapRow(cursor: Cursor): Song? {
        return mapper.readSong(cursor)
    }
}
