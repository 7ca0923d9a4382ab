/*
 * Lists an artist's songs under a header row, reading each song from a cursor only when its row is
 * bound rather than keeping songs in memory. For a song row, onBindViewHolder passes the
 * zero-based song index to CursorSourceHelper.readFirst. openCursor turns that index into a
 * per-song cursor through songData's id cursor and dataSource. mapRow converts a song cursor into
 * a Song with CursorMapper. The header shows songData.artist with the two colours and the optional
 * cover, and taps on song rows go to the SongResultListener.
 */
package app.adapter

import android.database.Cursor
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.adapter3.CursorSource
import app.adapter3.ReleasingAdapter
import app.data.mapper.CursorMapper
import listener.SongResultListener
import app.song.Song
import app.song.SongCursorData
import app.ui.song.ArtistHeaderViewHolder
import app.ui.song.SongViewHolder
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout

class ArtistSongsAdapter(
    private val songData: SongCursorData,
    private val headerColor: Int,
    private val itemColor: Int,
    private var coverBitmap: Bitmap?,
    private val clickListener: SongResultListener,
) : ReleasingAdapter<ViewHolder>(), CursorSource<Song> {

    /**
     * The ordinals are the RecyclerView view type numbers, so getItemViewType and
     * onCreateViewHolder both depend on this order: HEADER is 0 and ITEM is 1.
     */
    private enum class ViewType {
        HEADER,
        ITEM,
    }

    private val songReader = CursorMapper()

    override fun mapRow(cursor: Cursor): Song? {
        return songReader.readSongSummary(cursor)
    }

    /**
     * Only stores the bitmap and makes no notify call, so the header shows it on its next bind.
     */
    fun setCoverBitmap(bitmap: Bitmap?) {
        coverBitmap = bitmap
    }

    /**
     * Returns null when the id cursor is closed or has no rows. Otherwise index is a zero-based
     * song index, for example 0 for the song shown at adapter row 1. The string in column 0 at
     * that index is then queried as the song id.
     */
    override fun openCursor(index: Int): Cursor? {
        val cursorSongId = songData.cursorSongId
        val dataSource = songData.dataSource
        if (cursorSongId.isClosed || cursorSongId.count == 0) {
            return null
        }
        cursorSongId.moveToPosition(index)
        val id = cursorSongId.getString(0)
        return dataSource.querySongById(id)
    }

    // One extra row for the artist header
    override fun getItemCount(): Int {
        return songData.cursorSongId.count + 1
    }

    override fun getItemViewType(position: Int): Int {
        return (if (position == 0) ViewType.HEADER else ViewType.ITEM).ordinal
    }

    /**
     * Position 0 is the header, so song rows subtract one. If no song can be read for a row, its
     * holder keeps whatever it showed before.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        when (viewHolder) {
            is ArtistHeaderViewHolder -> {
                viewHolder.bind(
                    item = songData.artist,
                    mainColor = headerColor,
                    secondColor = itemColor,
                    artistImage = coverBitmap,
                )
            }

            is SongViewHolder -> {
                val song = CursorSource.CursorSourceHelper.readFirst(this, i - 1) ?: return
                // Song rows reuse headerColor as their text colour and pass 0 as the background
                // colour.
                viewHolder.bind(
                    item = song,
                    textColor = headerColor,
                    backgroundColor = 0,
                ) { onSongClick(song, it) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (ViewType.values()[viewType]) {
            ViewType.HEADER -> ArtistHeaderViewHolder(parent.inflateLayout(R.layout.item_artist_header))
            ViewType.ITEM -> SongViewHolder(parent.inflateLayout(R.layout.item_song_current))
        }
    }

    private fun onSongClick(song: Song, view: View) {
        clickListener.onSongSelected(song)
    }
}
