/*
 * Declares the song database operations the presenters depend on. Most members return RxJava
 * Observables that emit results over time. The rest, such as containsItem, getItems,
 * hasPendingChanges and getSongIds, return their value directly to the caller.
 */
package data.db

import android.database.Cursor
import android.util.ArrayMap
import app.database2.DataSource
import app.song.Artist
import app.song.Song
import app.song.SongCursorData
import app.song.SongDetails
import app.song.SongEntry
import app.song.SongIndex
import app.song.SongLink
import app.song.SongQueue
import app.song.SongWithOrder
import app.song.SearchQuery
import app.state2.PhotoFormat
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import reactive.ItemObserver
import io.reactivex.Observable

interface DatabaseRepository {
    fun observeCursorWithCounts(): Observable<Pair<Cursor, ArrayMap<String, Int>>>
    fun observeArtist(id: String): Observable<SongCursorData>
    fun observeSongStatus(song: Song): Observable<SongDetails.SongDetailsBuilder>
    fun observeAlbums(): Observable<List<Artist>>
    fun containsItem(entry: SongEntry): Boolean
    fun getItems(): List<SearchQuery>
    fun observeUserInfo(): Observable<DataSource>
    fun observeArtistProfile(id: String): Observable<PhotoFormat>
    fun hasPendingChanges(): Boolean
    fun observeSongsByIds(
        data: List<SongQueue.Builder>
    ): Observable<List<SongQueue>>

    fun observeAlbumDetail(id: String): Observable<SongLink>
    /**
     * The pair is ordered item row first, cursor second, the reverse of observeCursorWithCounts
     * and observeCursorPage, so destructure it accordingly.
     */
    fun observeCursorWithArtists(): Observable<Pair<ListRow.ItemRow, Cursor>>
    /**
     * Despite the get prefix this returns an Observable, unlike getItems and getSongIds, which
     * return lists directly.
     */
    fun getSongsByIds(ids: List<String>): Observable<List<Song>>


    /**
     * Takes the same id, cursor, script, predicate and index arguments as getSongIds. getSongIds
     * adds a SortOrder and returns plain ids instead of a SongIndex.
     */
    fun createSongPaginator(
        id: String,
        cursor: String,
        script: ItemObserver<Int>,
        predicate: Int,
        index: Int
    ): SongIndex
    fun observeSongs(): Observable<List<Song>>
    fun isFavorite(item: SearchQuery): Observable<Boolean>
    fun clearCache()
    fun observeArtistById(id: String): Observable<SongDetails>
    fun observePlaylistItem(builder: String, data: String): Observable<SongLink>
    fun observeAlbumsList(): Observable<List<Artist>>
    fun clearAll()

    fun getSongIds(
        order: SortOrder,
        id: String,
        cursor: String,
        script: ItemObserver<Int>,
        predicate: Int,
        index: Int
    ): List<String>
    fun observeArtists(): Observable<List<SongWithOrder>>
    fun observeRawCursor(): Observable<Cursor>
    fun observeSongsWithIndex(): Observable<List<Song>>
}
