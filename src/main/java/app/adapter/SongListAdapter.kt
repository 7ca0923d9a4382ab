/*
 * Besides the rows, the adapter holds the header's state: the sort values, colour state list,
 * cover bitmap and footer record. All setters except setCoverAndRefresh only store values, so
 * changes appear on the next bind. As SongSelectionConnector, it keeps the selected position and
 * the radio button list that the header works with. Tapping a song row first notifies the
 * callback, then drops the cover and closes the id cursor, after which openCursor returns null.
 */
package app.adapter

import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.adapter3.CursorSource
import app.adapter3.ReleasingAdapter
import app.data.mapper.CursorMapper
import listener.SongResultListener
import app.song.Song
import app.song.SongLink
import app.song.SongRecord
import app.ui.song.SongHeaderViewHolder
import app.ui.song.SongHeaderViewHolder.SongHeaderCallback
import app.ui.song.SongHeaderViewHolder.SongSelectionConnector
import app.ui.song.SongViewHolder
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout

/**
 * Shows a song header at position 0, followed by one row per id in dataSource.cursorSongId. Song rows
 * are loaded on demand through openCursor and mapRow.
 */
class SongListAdapter(
    private val dataSource: SongLink,
    private val highlightEnabled: Boolean?,
    private val callback: SongListCallback
) : ReleasingAdapter<ViewHolder>(), CursorSource<Song>, SongSelectionConnector {

    /**
     * The ordinals are the view type numbers, so HEADER must stay 0 and ITEM must stay 1 for
     * onCreateViewHolder to match getItemViewType.
     */
    private enum class ViewType {
        HEADER,
        ITEM,
    }

    /**
     * sortKey, sortDirection and sortOrderIndex are stored by setOrder and then read by the header
     * bind, the order button state and the info list bind.
     */
    private var sortKey: Int = 0
    private var sortDirection: Int = 0
    private var sortOrderIndex: Int = 0
    /**
     * Being lateinit, binding the header before setOrder has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var orderColor: ColorStateList
    private var coverBitmap: Bitmap? = null

    /**
     * While this is null, bindClickListeners is not called for the header.
     */
    private var footerInfo: SongRecord? = null

    /**
     * Read and written through SongSelectionConnector; nothing else in this adapter changes it.
     */
    private var selectedPosition: Int = 0

    override fun getSelectedPosition(): Int = selectedPosition

    override fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    private val songReader = CursorMapper()

    override fun mapRow(cursor: Cursor): Song? {
        return songReader.readSongSummary(cursor)
    }

    /**
     * The callback runs before clearCover, so it still sees the id cursor open.
     */
    private fun onSongClick(song: Song, view: View) {
        callback.onSongSelected(song)
        clearCover()
    }

    // Drops the cover, closes the id cursor and forgets the header's radio buttons
    private fun clearCover() {
        coverBitmap = null
        // The isClosed check lets clearCover run more than once without closing the cursor twice.
        if (!dataSource.cursorSongId.isClosed) {
            dataSource.cursorSongId.close()
        }
        radioButtons.clear()
    }

    fun setCoverBitmap(bitmap: Bitmap?) {
        coverBitmap = bitmap
    }

    /**
     * Only stores the values. The header reflects them on its next bind.
     */
    fun setOrder(sortKey: Int, sortOrderIndex: Int, sortDirection: Int, orderState: ColorStateList) {
        this.sortKey = sortKey
        this.sortOrderIndex = sortOrderIndex
        this.sortDirection = sortDirection
        this.orderColor = orderState
    }

    fun setFooterInfo(footerInfo: SongRecord?) {
        this.footerInfo = footerInfo
    }

    /**
     * Part of SongSelectionConnector, and emptied by clearCover.
     */
    override val radioButtons: MutableList<RadioButton> = mutableListOf()

    /**
     * Unlike setCoverBitmap, this rebinds every row, so the header shows the new image at once.
     */
    fun setCoverAndRefresh(bitmap: Bitmap?) {
        this.coverBitmap = bitmap
        notifyDataSetChanged()
    }

    /**
     * Returns null when the id cursor is closed or empty. Otherwise it moves to the zero-based
     * index, reads column 0 and queries that song id.
     */
    override fun openCursor(index: Int): Cursor? {
        val cursorSongId = dataSource.cursorSongId
        val songSource = dataSource.dataSource
        if (cursorSongId.isClosed || cursorSongId.count == 0) {
            return null
        }
        cursorSongId.moveToPosition(index)
        val id = cursorSongId.getString(0)
        return songSource.querySongById(id)
    }

    // One extra row for the song header
    override fun getItemCount(): Int {
        return dataSource.cursorSongId.count + 1
    }

    override fun getItemViewType(position: Int): Int {
        return (if (position == 0) ViewType.HEADER else ViewType.ITEM).ordinal
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        when (viewHolder) {
            is SongHeaderViewHolder -> {
                val songDetails = dataSource.songDetails
                // This is true when at least one song row follows the header. For example, 4 ids
                // give an itemCount of 5, which is true.
                val b = itemCount > 1
                // A null highlightEnabled counts as false.
                val highlightStatus = highlightEnabled == true
                viewHolder.bind(
                    callback = callback,
                    song = songDetails.song,
                    textColor = sortKey,
                    backgroundColor = sortOrderIndex,
                    backgroundImage = coverBitmap,
                    hasOtherArtists = b,
                )
                viewHolder.setOrderButtonState(sortKey, orderColor, highlightStatus)
                // The adapter passes itself as the connector holding the selection and radio
                // buttons.
                viewHolder.bindSongInfoList(this, songDetails.songInfoList, sortDirection)
                footerInfo?.let {
                    viewHolder.bindClickListeners(songDetails, it, callback, this)
                }
            }

            is SongViewHolder -> {
                // Subtracting one maps adapter row 1 to song index 0. A row that cannot be read is
                // left with its previous content.
                val song = CursorSource.CursorSourceHelper.readFirst(this, i - 1) ?: return
                viewHolder.bind(
                    item = song,
                    textColor = Color.BLACK,
                    backgroundColor = Color.WHITE,
                ) { onSongClick(song, it) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (ViewType.values()[viewType]) {
            ViewType.HEADER -> SongHeaderViewHolder(parent.inflateLayout(R.layout.item_song_header))
            ViewType.ITEM -> SongViewHolder(parent.inflateLayout(R.layout.item_song_current))
        }
    }

    interface SongListCallback : SongResultListener, SongHeaderCallback
}
