/*
 * Lays out one search result as a single list with an artists section first and a songs section
 * second. Each section has a header, some visible rows and, when rows are cut off, a "more" row
 * showing the hidden count. A reply row is added only when nothing is hidden. setSearchResult
 * stores the result and runs layoutRows, which picks how many of each to show from the parent's
 * height and fixes itemCount. rowTypeAt, songIndex, artistIndex and the "more" binding all derive
 * positions from those same counts, so the counts must be recomputed together whenever the result
 * changes.
 */
package ui.adapter2

import android.database.Cursor
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter3.ReleasingAdapter
import app.data.mapper.CursorMapper
import listener.ArtistClickListener
import listener.SongResultListener
import app.song.Artist
import app.song.Song
import app.song.SongArtistSelection
import app.ui.song.ArtistItemViewHolder
import app.ui.song.EmptyViewHolder
import app.ui.song.SongItemViewHolder as SongViewHolder2
import app.viewholder.ActionViewHolder
import app.viewholder.HeaderViewHolder
import app.viewholder.MoreViewHolder
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout

class SearchAdapter(
    private val callback: SearchCallback
) : ReleasingAdapter<RecyclerView.ViewHolder>() {
    interface SearchCallback : SongResultListener, ArtistClickListener {
        fun onReply()
        fun onExpand()
        fun onCollapse()
    }

    private enum class SearchRowType {
        HEADER,
        SONG,
        ARTIST,
        MORE,
        REPLY,
        EMPTY
    }

    private var searchResult: SongArtistSelection? = null
    /**
     * The visible and remaining counts are written by updateSongCounts and updateArtistCounts
     * during layoutRows. A non-zero remaining count is what gives a section its "more" row.
     */
    private var visibleSongs: Int = 0
    private var remainingSongs: Int = 0
    private var visibleArtists: Int = 0
    private var remainingArtists: Int = 0
    /**
     * Stays 0 until setSearchResult runs, so the list shows nothing before the first result.
     */
    private var itemCount: Int = 0
    private val cursorMapper = CursorMapper()


    private fun toArtist(cursor: Cursor): Artist? {
        return cursorMapper.readArtist(cursor)
    }

    /**
     * Caps the shown artists at limit and keeps the rest as the hidden count. For 5 ids and limit
     * 3 this gives 3 visible and 2 remaining; for 2 ids it gives 2 and 0.
     */
    private fun updateArtistCounts(
        selection: SongArtistSelection,
        limit: Int
    ) {
        val artistCount = selection.artistIds.size
        if (artistCount > limit) {
            visibleArtists = limit
            remainingArtists = artistCount - limit
        } else {
            visibleArtists = artistCount
            remainingArtists = 0
        }
    }

    // Grows the visible artist and song rows in turn until nothing is hidden
    // or the rows no longer fit into the parent's height.
    private fun layoutRows(selection: SongArtistSelection, parent: View) {
        val rowHeight =
            parent.context.resources.getDimensionPixelSize(R.dimen.item_search_height)
        // Each pass measures the counts set from the current limits, then raises one limit for the
        // next pass. Artists grow on the first pass and whenever songs have nothing left to
        // reveal; otherwise songs grow on alternate passes. With 5 songs, 4 artists and a tall
        // parent, the passes show 3/3, 3/4, 4/4, 4/4 and then 5/4, where nothing is hidden and the
        // loop stops.
        var songLimit = 3
        var artistLimit = 3
        var limitSongs = false
        do {
            updateSongCounts(selection, songLimit)
            updateArtistCounts(selection, artistLimit)
            if (limitSongs && selection.songIds.size > songLimit) {
                songLimit += 1
                limitSongs = false
            } else {
                artistLimit += 1
                limitSongs = true
            }
            // Breaking before the height check means a result that is shown completely is kept
            // whole, even when it is taller than the parent.
            if (!(hasMoreSongs() || hasMoreArtists())) break

            // For 3 songs and 3 artists, both cut off, the height is 1 + (1 + 3) + (1 + 3) + 2 =
            // 11 rows.
            var requiredHeight = rowHeight
            if (visibleSongs > 0) {
                requiredHeight += rowHeight
                requiredHeight += rowHeight * visibleSongs
            }
            if (visibleArtists > 0) {
                requiredHeight += rowHeight
                requiredHeight += rowHeight * visibleArtists
            }
            if (hasMoreSongs()) requiredHeight += rowHeight
            if (hasMoreArtists()) requiredHeight += rowHeight
            // On this break the counts from this pass are kept, even though one limit was already
            // raised. A parent height of 0 ends the loop on the first pass, leaving at most 3 rows
            // of each kind.
            if (requiredHeight >= parent.height) break
        } while (true)

        // itemCount must match the rows that rowTypeAt hands out. For 5 songs and 4 artists, all
        // shown, it is 9 + 2 headers + 1 reply row = 12.
        itemCount = visibleSongs + visibleArtists
        if (visibleSongs > 0) itemCount++
        if (visibleArtists > 0) itemCount++
        if (hasMoreSongs()) itemCount++
        if (hasMoreArtists()) itemCount++
        if (!hasMoreSongs() && !hasMoreArtists()) itemCount++
    }

    private fun toSong(cursor: Cursor): Song? {
        return cursorMapper.readSong(cursor)
    }

    private fun updateSongCounts(
        selection: SongArtistSelection,
        limit: Int
    ) {
        val songCount = selection.songIds.size
        if (songCount > limit) {
            visibleSongs = limit
            remainingSongs = songCount - limit
        } else {
            visibleSongs = songCount
            remainingSongs = 0
        }
    }

    /**
     * When artists are shown, row 0 is always the artists header, so artist rows start at position
     * 1.
     */
    private fun artistIndex(position: Int): Int = position - 1

    /**
     * Subtracts the songs header and, when artists are shown, the artists header, the artist rows
     * and any artists "more" row. With 3 artists and a "more" row, the first song sits at position
     * 6, and 6 - 1 - 3 - 1 - 1 gives index 0.
     */
    private fun songIndex(position: Int): Int {
        var offset = position - 1
        if (visibleArtists > 0) {
            offset = offset - visibleArtists - 1
            if (hasMoreArtists()) offset -= 1
        }
        return offset
    }

    /**
     * A negative position, a missing result or an id past the end of the list gives null. The
     * cursor is closed on both the empty path and the read path.
     */
    private fun getArtist(position: Int): Artist? {
        if (position < 0) return null
        val selection = searchResult ?: return null
        val id = selection.artistIds.getOrNull(position) ?: return null
        val cursor = selection.dataSource.queryArtistById(id)
        if (!cursor.moveToFirst()) {
            cursor.close()
            return null
        }
        val artist = toArtist(cursor)
        cursor.close()
        return artist
    }

    // Rows: artists header, artists, artists "more"; songs header, songs, songs "more";
    // a reply row when nothing is hidden.
    private fun rowTypeAt(position: Int): SearchRowType {
        var index = 0
        if (visibleArtists > 0) {
            if (position == 0) return SearchRowType.HEADER
            if (position in 1..visibleArtists) return SearchRowType.ARTIST
            index += visibleArtists
            // The prefix increment moves index onto the "more" row only when artists are cut off,
            // which also pushes the songs section one row later.
            if (hasMoreArtists() && position == ++index) return SearchRowType.MORE
        }
        if (visibleSongs > 0) {
            // Steps past the artist rows and any "more" row so that index points at the songs
            // header; without artists, the songs header is row 0.
            if (visibleArtists > 0) index++
            if (position == index) return SearchRowType.HEADER
            if (position in (index + 1)..(index + visibleSongs)) return SearchRowType.SONG
            index += visibleSongs
            if (hasMoreSongs() && position == ++index) return SearchRowType.MORE
        }
        if (!hasMoreSongs() && !hasMoreArtists() && position == index + 1) return SearchRowType.REPLY
        return SearchRowType.EMPTY
    }

    private fun hasMoreArtists(): Boolean = remainingArtists != 0

    private fun hasMoreSongs(): Boolean = remainingSongs != 0

    private fun getSong(position: Int): Song? {
        if (position < 0) return null
        val selection = searchResult ?: return null
        // Song ids are passed to querySongById in string form, unlike artist ids.
        val id = selection.songIds.getOrNull(position)?.toString() ?: return null
        val cursor = selection.dataSource.querySongById(id)
        if (!cursor.moveToFirst()) {
            cursor.close()
            return null
        }
        val song = toSong(cursor)
        cursor.close()
        return song
    }

    private fun dispatchMoreClick(
        artists: Boolean,
        view: View
    ) {
        // The artists' "more" row calls onExpand, and the songs' "more" row calls onCollapse.
        if (artists) callback.onExpand() else callback.onCollapse()
    }

    private fun onReplyClicked(view: View) {
        callback.onReply()
    }

    fun setSearchResult(
        result: SongArtistSelection,
        parent: View
    ) {
        // The result is stored first so that later binds read ids from the same selection whose
        // counts layoutRows computes.
        searchResult = result
        layoutRows(result, parent)
    }

    override fun getItemCount(): Int = itemCount

    override fun getItemViewType(position: Int): Int = rowTypeAt(position).ordinal

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                // Row 0 is the artists header whenever artists are shown; any other header is the
                // songs header.
                holder.bindTitle(
                    if (position == 0 && visibleArtists > 0) R.string.search_artists else R.string.search_songs
                )
            }
            is SongViewHolder2 -> {
                val song = getSong(songIndex(position)) ?: return
                holder.bind(song, callback)
            }
            is ArtistItemViewHolder -> {
                val artist = getArtist(artistIndex(position)) ?: return
                holder.bind(artist, callback)
            }
            is MoreViewHolder -> {
                // The artists' "more" row sits right after the artist rows, at visibleArtists + 1,
                // matching rowTypeAt. Any other "more" row belongs to songs.
                val artistsMore = hasMoreArtists() && position == visibleArtists + 1
                val remaining = if (artistsMore) remainingArtists else remainingSongs
                holder.bindMore(remaining) { dispatchMoreClick(artistsMore, it) }
            }
            is ActionViewHolder -> {
                holder.setClickListener { onReplyClicked(it) }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType is the ordinal returned by getItemViewType, so values()[viewType] recovers the
        // row type.
        return when (SearchRowType.values()[viewType]) {
            SearchRowType.HEADER -> HeaderViewHolder(parent.inflateLayout(R.layout.item_search_header))
            SearchRowType.SONG -> SongViewHolder2(parent.inflateLayout(R.layout.item_song))
            SearchRowType.ARTIST -> ArtistItemViewHolder(parent.inflateLayout(R.layout.item_artist))
            SearchRowType.MORE -> MoreViewHolder(parent.inflateLayout(R.layout.item_search_more))
            SearchRowType.REPLY -> ActionViewHolder(parent.inflateLayout(R.layout.item_search_reply))
            SearchRowType.EMPTY -> EmptyViewHolder(parent.inflateLayout(R.layout.view_empty))
        }
    }

    companion object
}
