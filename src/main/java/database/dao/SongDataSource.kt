/*
 * Declares the song queries on the catalogue. They return id lists, cursors, Song items or
 * builders, and most take the song and artist black ids as single strings. The two streaming
 * calls, getSortedSongIds and streamAllSongs, also take an ItemObserver<Int> with an item count
 * and a start position.
 */
package database.dao

import android.database.Cursor
import android.util.ArrayMap
import app.song.Language
import app.song.Song
import app.song.SongCategory
import app.song.SongDetails
import app.song.SongIndex
import app.song.SongLink
import app.song.SongQueue
import app.song.SongWithOrder
import app.state2.PhotoFormat
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import reactive.ItemObserver

/**
 * Song queries on the catalogue. Cursors returned here, alone or inside a result, stay open.
 */
interface SongDataSource {

    fun getSortedSongIds(
        sortType: SortOrder,
        songBlackIds: String,
        artistBlackIds: String,
        emitter: ItemObserver<Int>,
        itemCount: Int,
        startPosition: Int,
    ): List<String>

    /**
     * The cursor comes paired with a map from String keys to Int values; the caller closes the
     * cursor once it is done with both.
     */
    fun getSongsWithArtistIndex(
        sortType: SortOrder,
        category: SongCategory?,
        languages: List<Language>?,
        songBlackIds: String,
        artistBlackIds: String,
    ): Pair<Cursor, ArrayMap<String, Int>>

    fun streamAllSongs(
        songBlackIds: String,
        artistBlackIds: String,
        emitter: ItemObserver<Int>,
        itemCount: Int,
        startPosition: Int,
    ): SongIndex

    fun getOrderHistory(sortType: SortOrder, songBlackIds: String, artistBlackIds: String): List<SongWithOrder>

    fun getFavoriteSongs(songBlackIds: String, artistBlackIds: String): List<Song>

    fun getRecentlyPlayedSongs(songBlackIds: String, artistBlackIds: String): List<Song>

    /**
     * Unlike the list calls, the random and top ids come back as a Cursor, which the caller must
     * close.
     */
    fun getRandomSongIds(songBlackIds: String, artistBlackIds: String): Cursor

    fun getTopSongIds(songBlackIds: String, artistBlackIds: String): Cursor

    fun getSongIdByCode(code: String): String

    /**
     * All the codes arrive in one String and the ids come back as Int, while getSongIdByCode
     * returns one id as a String.
     */
    fun getSongIdsByCodes(songCodes: String): List<Int>

    fun getSongByCode(code: String): SongDetails

    fun getSongDetailByCode(code: String, songBlackIds: String): SongLink

    /**
     * Needs both the song id and its artist id.
     */
    fun getSongDetailWithRelated(id: String, artistId: String, songBlackIds: String): SongLink

    fun mapSongItems(list: List<SongQueue.Builder>): List<SongQueue>

    fun getSongFormat(code: String): PhotoFormat

    /**
     * Returns a builder rather than a finished SongDetails, so the caller completes and builds it.
     */
    fun loadSongCredits(song: Song): SongDetails.SongDetailsBuilder

    fun getSongsByCodes(codeList: List<String>): List<Song>
}
