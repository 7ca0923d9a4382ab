/*
 * Serves library queries from several DAOs and filters most of them with the two black list names
 * from BlackListSource. Observable methods wrap the DAO call in defer plus
 * RxUtils.applySchedulers, so the work runs per subscription. A few of them capture the sort type
 * or the names when the observable is built, and the plain methods call their DAO synchronously.
 * The album cursor, the song cursor and the random artist list are kept in UserCache and queried
 * only while the matching field is null.
 */
package app.userdata

import android.database.Cursor
import android.util.ArrayMap
import app.blacklist.BlackListSource
import app.blacklist.UserCache
import database.dao.ArtistDao
import database.dao.HistoryDbWrapper
import database.dao.SearchDbWrapper
import database.dao.SongDataSource
import database.dao.UpdateDbWrapper
import app.database2.DataSource
import app.song.Artist
import app.song.SearchQuery
import app.song.Song
import app.song.SongCursorData
import app.song.SongDetails
import app.song.SongEntry
import app.song.SongIndex
import app.song.SongLink
import app.song.SongQueue
import app.song.SongWithOrder
import app.state2.PhotoFormat
import data.db.DatabaseRepository
import database.DatabaseProvider
import evolution.studio.evoclubuserseries.application.utils.RxUtils
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import io.reactivex.Observable
import io.reactivex.Observable.defer
import io.reactivex.Observable.just
import reactive.ItemObserver

class LibraryRepository(
    private val userCache: UserCache,
    private val blackListCache: BlackListSource,
    private val dbClient: DatabaseProvider,
    private val artistDbWrapper: ArtistDao,
    private val songDbWrapper: SongDataSource,
    private val updateDbWrapper: UpdateDbWrapper,
    private val searchDbWrapper: SearchDbWrapper,
    private val historyDbWrapper: HistoryDbWrapper
) : DatabaseRepository {

    /**
     * Like the other deferred reads here, getSongFormat runs again for each subscriber, and just
     * emits its result once.
     */
    override fun observeArtistProfile(code: String): Observable<PhotoFormat> = RxUtils.applySchedulers(defer {
        just(songDbWrapper.getSongFormat(code))
    })

    /**
     * Returns the Boolean from historyDbWrapper.addOrder as it is.
     */
    override fun containsItem(songOrder: SongEntry): Boolean {
        return historyDbWrapper.addOrder(songOrder)
    }

    override fun getItems(): List<SearchQuery> {
        return searchDbWrapper.getAll()
    }

    override fun observeUserInfo(): Observable<DataSource> = RxUtils.applySchedulers(defer {
        just(dbClient.getDao())
    })

    override fun observeArtist(id: String): Observable<SongCursorData> = RxUtils.applySchedulers(defer {
        just(artistDbWrapper.findArtistWithSongs(
            id,
            blackListCache.getSecondaryName())
        )
    })

    /**
     * Returns the result of prepareServerDatabase directly, so that call runs on the caller's
     * thread.
     */
    override fun hasPendingChanges(): Boolean {
        return dbClient.prepareServerDatabase()
    }

    override fun observeSongsByIds(list: List<SongQueue.Builder>): Observable<List<SongQueue>> = RxUtils.applySchedulers(defer {
        just(songDbWrapper.mapSongItems(list))
    })

    override fun observeAlbumDetail(code: String): Observable<SongLink> = RxUtils.applySchedulers(defer {
        just(songDbWrapper.getSongDetailByCode(
            code,
            blackListCache.getSecondaryName())
        )
    })

    override fun observeCursorWithArtists(): Observable<Pair<ListRow.ItemRow, Cursor>> = RxUtils.applySchedulers(defer {
        // For example, the first subscription finds albumCursor null, runs getRandomSongIds and
        // stores the cursor. Later subscriptions reuse that cursor, so black list changes made
        // afterwards do not reach it until the cache field is cleared.
        var data = userCache.albumCursor

        // Query the database only when the cache holds no cursor yet, then cache it
        if (data == null) {
            val values = blackListCache.getSecondaryName()
            val names = blackListCache.getPrimaryName()
            data = songDbWrapper.getRandomSongIds(values, names)
            userCache.albumCursor = data
        }

        // getLatestUpdate runs on every subscription, even when the cursor comes from the cache,
        // so the first element of the pair can change while the cursor stays the same.
        just(updateDbWrapper.getLatestUpdate() to data)
    })

    override fun getSongsByIds(codeList: List<String>): Observable<List<Song>> = RxUtils.applySchedulers(defer {
        just(songDbWrapper.getSongsByCodes(codeList))
    })

    /**
     * The black list strings, sort flags and emitter go straight to streamAllSongs, with no
     * Observable wrapping, and its SongIndex is returned on the calling thread.
     */
    override fun createSongPaginator(
        songBlackIds: String,
        artistBlackIds: String,
        emitter: ItemObserver<Int>,
        sortOrder: Int,
        reverseOrder: Int
    ): SongIndex {
        return songDbWrapper.streamAllSongs(
            songBlackIds,
            artistBlackIds,
            emitter,
            sortOrder,
            reverseOrder
        )
    }

    override fun observeSongs(): Observable<List<Song>> {
        return RxUtils.applySchedulers(defer {
            // Both names are read inside defer, so each subscription filters with the black list
            // as it is at that moment.
            val firstNegative = blackListCache.getSecondaryName()
            val secondNegative = blackListCache.getPrimaryName()
            just(songDbWrapper.getRecentlyPlayedSongs(firstNegative, secondNegative))
        })
    }

    /**
     * Emits the Boolean that searchDbWrapper.insert returns for the query, and the insert is
     * repeated on each subscription.
     */
    override fun isFavorite(searchQuery: SearchQuery): Observable<Boolean>
        = RxUtils.applySchedulers(defer { just(searchDbWrapper.insert(searchQuery)) })

    /**
     * Closes the DatabaseProvider; the expression body returns whatever close returns.
     */
    override fun clearCache() = dbClient.close()

    override fun observeArtistById(code: String): Observable<SongDetails> = RxUtils.applySchedulers(defer {
        just(songDbWrapper.getSongByCode(code))
    })

    override fun observePlaylistItem(id: String, artistId: String): Observable<SongLink>
        = RxUtils.applySchedulers(defer {
            // Only the secondary black list name filters this lookup, and it is read at
            // subscription time.
            just(songDbWrapper.getSongDetailWithRelated(id, artistId, blackListCache.getSecondaryName()))
    })

    override fun clearAll() { searchDbWrapper.clearHistory() }

    /**
     * Synchronous like createSongPaginator; the sort type and flags go to getSortedSongIds
     * unchanged.
     */
    override fun getSongIds(
        sortType: SortOrder,
        songBlackIds: String,
        artistBlackIds: String,
        emitter: ItemObserver<Int>,
        sortOrder: Int,
        reverseOrder: Int
    ): List<String> {
        return songDbWrapper.getSortedSongIds(
            sortType,
            songBlackIds,
            artistBlackIds,
            emitter,
            sortOrder,
            reverseOrder
        )
    }

    override fun observeRawCursor(): Observable<Cursor> {
        return RxUtils.applySchedulers(defer {
            // Uses the same caching as observeCursorWithArtists, but on songCursor, and emits the
            // cursor without pairing it with anything.
            var rawData = userCache.songCursor
            if (rawData == null) {
                val firstNegative = blackListCache.getSecondaryName()
                val secondNegative = blackListCache.getPrimaryName()
                rawData = songDbWrapper.getTopSongIds(firstNegative, secondNegative)
                userCache.songCursor = rawData
            }
            just(rawData)
        })
    }

    override fun observeSongsWithIndex(): Observable<List<Song>> {
        return RxUtils.applySchedulers(defer {
            val firstNegative = blackListCache.getSecondaryName()
            val secondNegative = blackListCache.getPrimaryName()
            just(songDbWrapper.getFavoriteSongs(firstNegative, secondNegative))
        })
    }

    override fun observeCursorWithCounts(): Observable<Pair<Cursor, ArrayMap<String, Int>>> {
        // The black list names are read when the observable is built, the user cache values on subscription
        val firstNegative = blackListCache.getSecondaryName()
        val secondNegative = blackListCache.getPrimaryName()
        return RxUtils.applySchedulers(defer {
            // mode, languageFilter and queueList are read inside defer, so a resubscription picks
            // up changed filters while the black list names stay as they were captured.
            just(songDbWrapper.getSongsWithArtistIndex(
                userCache.mode,
                userCache.languageFilter,
                userCache.queueList,
                firstNegative,
                secondNegative
            ))
        })
    }

    override fun observeArtists(): Observable<List<SongWithOrder>> {
        // The sort type and both names are captured now, so a resubscription reruns
        // getOrderHistory with the old settings.
        val sortType = userCache.secondarySort
        val firstNegative = blackListCache.getSecondaryName()
        val secondNegative = blackListCache.getPrimaryName()
        return RxUtils.applySchedulers(defer {
            just(songDbWrapper.getOrderHistory(
                sortType,
                firstNegative,
                secondNegative
            ))
        })
    }

    override fun observeAlbums(): Observable<List<Artist>> = RxUtils.applySchedulers(defer {
        // Cached in songList; unlike the two cursor caches, this query filters with the primary
        // black list name only.
        var data = userCache.songList
        if (data == null) {
            data = artistDbWrapper.getRandomArtists(blackListCache.getPrimaryName())
            userCache.songList = data
        }
        just(data)
    })

    override fun observeSongStatus(song: Song): Observable<SongDetails.SongDetailsBuilder> {
        return RxUtils.applySchedulers(defer {
            just(songDbWrapper.loadSongCredits(
                song
            ))
        })
    }

    override fun observeAlbumsList(): Observable<List<Artist>> {
        return RxUtils.applySchedulers(defer {
            // Nothing is cached here: the sort mode, filters and primary name are read and queried
            // again on each subscription.
            just(artistDbWrapper.listArtists(
                userCache.sortMode,
                userCache.languageFilter,
                userCache.queueList,
                blackListCache.getPrimaryName()
            ))
        })
    }

}
