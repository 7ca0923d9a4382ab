/*
 * Shows songs whose order comes from either a cursor of IDs or a list of string IDs, whichever was
 * set last. setCursor and setStringIds each clear the other source and reset rowCount. For each
 * row the ID is resolved, the song is queried again through the DataSource, mapped with
 * CursorMapper, and that per-row cursor is closed. Until setDataSource is called, no row is bound
 * and every section title is empty.
 */
package adapter

import android.database.Cursor
import android.view.ViewGroup
import app.data.mapper.CursorMapper
import app.database2.DataSource
import app.song.Song
import app.adapter4.IndexedAdapter
import app.ui.song.SongItemViewHolder as SongViewHolder2
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout
import listener.SongResultListener

class SongListAdapter(private val clickListener: SongResultListener) :
    IndexedAdapter<SongViewHolder2>() {

    private var cursor: Cursor? = null
    private var stringIds: List<String>? = null
    private var dataSource: DataSource? = null
    private var rowCount: Int = 0

    private val songMapper = CursorMapper()

    override fun getItemCount(): Int = rowCount

    private fun getCursorAt(position: Int): Cursor? {
        val source = dataSource ?: return null
        val id = getIdAt(position)
        return source.querySongById(id).also { it.moveToFirst() }
    }

    /**
     * A set ID list takes priority. Otherwise the shared cursor is moved and column 0 is read. An
     * out-of-range position, or having neither source, falls back to the ID "0".
     */
    private fun getIdAt(position: Int): String {
        val list = stringIds
        val cs = cursor

        return when {
            list != null -> list.getOrNull(position)

            cs != null && cs.moveToPosition(position) ->
                cs.getString(0)

            else -> null
        } ?: "0"
    }

    override fun getSectionTitle(position: Int): String {
        if (!isIndexVisible()) return ""

        val cs = getCursorAt(position) ?: return ""
        val columnIndex = cs.getColumnIndex("display_song")
        val name = cs.getString(columnIndex)
        // getCursorAt opens a new single-row cursor on every call, so it is closed here once the
        // name has been read.
        cs.close()
        return if (name.isNotEmpty()) getSectionKey(name) else ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SongViewHolder2(inflateLayout(parent, R.layout.item_song))

    override fun onBindViewHolder(holder: SongViewHolder2, position: Int) {
        val cs = getCursorAt(position) ?: return
        // The cursor is closed right after mapping, before the null check, so it is released even
        // when no Song comes back.
        val song: Song = songMapper.readSong(cs).also { cs.close() } ?: return
        holder.bind(song, clickListener)
    }

    fun setDataSource(source: DataSource) {
        dataSource = source
    }

    fun setCursor(isCursor: Cursor) {
        cursor = isCursor
        stringIds = null
        rowCount = isCursor.count
    }

    fun setStringIds(ids: List<String>) {
        stringIds = ids
        cursor = null
        rowCount = ids.size
    }
}
