package app.userdata

import android.database.Cursor
import android.util.ArrayMap
import app.blacklist.BlackListSource
import app.blacklist.UserCache
import app.dao.ArtistDao
import app.dao.HistoryDbWrapper
import app.dao.SearchDbWrapper
import app.dao.SongDataSource
import app.dao.UpdateDbWrapper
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

/**
 * Every observe method wraps its query in defer, so the database call runs on subscription rather
 * than when the method returns, and it runs again for each new subscription.
 */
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
     * just rejects null, so if the query yields null it throws inside defer and the subscriber
     * receives onError instead of an empty stream.
     */
    override fun observePhotoFormat(code: String): Observable<PhotoFormat> = RxUtils.applySchedulers(defer {
        just(songDbWrapper.queryPhotoFormat(code))
    })

    override fun containsItem(songOrder: SongEntry): Boolean {
        return historyDbWrapper.contains(songOrder)
    }

    override fun getItems(): List<SearchQuery> {
        return searchDbWrapper.getAll()
    }

    override fun observeUserInfo(): Observable<DataSource> = RxUtils.applySchedulers(defer {
        just(dbClient.getDao())
    })

    override fun observeArtist(id: String): Observable<SongCursorData> = RxUtils.applySchedulers(defer {
        just(artistDbWrapper.queryArtist(
            id,
            blackListCache.getSecondaryName())
        )
    })

    override fun hasPendingChanges(): Boolean {
        return dbClient.prepareServerDatabase()
    }

    override fun observeSongsByIds(list: List<SongQueue.Builder>): Observable<List<SongQueue>> = RxUtils.applySchedulers(defer {
        just(songDbWrapper.querySongQueues(list))
    })

    override fun observeAlbumDetail(code: String): Observable<SongLink> = RxUtils.applySchedulers(defer {
        just(songDbWrapper.querySongLink(
            code,
            blackListCache.getSecondaryName())
        )
    })

    override fun observeCursorWithArtists(): Observable<Pair<ListRow.ItemRow, Cursor>> = RxUtils.applySchedulers(defer {
        // The cache is checked on every subscription. Once a cursor is cached, later black list
        // changes are not applied until that cache slot is emptied.
        var data = userCache.getAlbumCursor()

        // Query the database only when the cache holds no cursor yet, then cache it
        if (data == null) {
            val values = blackListCache.getSecondaryName()
            val names = blackListCache.getPrimaryName()
            data = songDbWrapper.queryArtistCursor(values, names)
            userCache.setAlbumCursor(data)
        }

        // The item row is read fresh on each subscription, even when the cursor comes from the
        // cache.
        just(updateDbWrapper.getItemRow() to data)
    })

    override fun getSongsByIds(codeList: List<String>): Observable<List<Song>> = RxUtils.applySchedulers(defer {
        just(songDbWrapper.querySongsByIds(codeList))
    })

    /**
     * This is not deferred like the observe methods: the index is built during this call, and the
     * caller waits for it.
     */
    override fun createSongPaginator(
        songBlackIds: String,
        artistBlackIds: String,
        emitter: ae.b_2<Int>,
        sortOrder: Int,
        reverseOrder: Int
    ): SongIndex {
        return songDbWrapper.createSongIndex(
            songBlackIds,
            artistBlackIds,
            emitter,
            sortOrder,
            reverseOrder
        )
    }

    override fun observeSongs(): Observable<List<Song>> {
        return RxUtils.applySchedulers(defer {
            // Both names are read on each subscription, so every subscriber queries with the
            // current black lists.
            val firstNegative = blackListCache.getSecondaryName()
            val secondNegative = blackListCache.getPrimaryName()
            just(songDbWrapper.querySongs(firstNegative, secondNegative))
        })
    }

    override fun isFavorite(searchQuery: SearchQuery): Observable<Boolean>
        = RxUtils.applySchedulers(defer { just(searchDbWrapper.containsQuery(searchQuery)) })

    /**
     * Only the provider is closed here. The cursors and lists held in userCache stay cached.
     */
    override fun clearCache() = dbClient.close()

    override fun observeArtistById(code: String): Observable<SongDetails> = RxUtils.applySchedulers(defer {
        just(songDbWrapper.querySongDetails(code))
    })

    override fun observePlaylistItem(id: String, artistId: String): Observable<SongLink>
        = RxUtils.applySchedulers(defer {
            // Only the secondary name filters this query; the primary name is not passed.
            just(songDbWrapper.queryPlaylistItem(id, artistId, blackListCache.getSecondaryName()))
    })

    override fun clearAll() { searchDbWrapper.clear() }

    override fun getSongIds(
        sortType: SortOrder,
        songBlackIds: String,
        artistBlackIds: String,
        emitter: ae.b_2<Int>,
        sortOrder: Int,
        reverseOrder: Int
    ): List<String> {
        // This runs synchronously. The ids are queried before the method returns.
        return songDbWrapper.getSongIds(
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
            // This uses its own cache slot, separate from the album cursor, with the same rule:
            // query once, then return the cached cursor to every later subscriber.
            var rawData = userCache.getSongCursor()
            if (rawData == null) {
                val firstNegative = blackListCache.getSecondaryName()
                val secondNegative = blackListCache.getPrimaryName()
                rawData = songDbWrapper.querySongCursor(firstNegative, secondNegative)
                userCache.setSongCursor(rawData)
            }
            just(rawData)
        })
    }

    override fun observeSongsWithIndex(): Observable<List<Song>> {
        return RxUtils.applySchedulers(defer {
            val firstNegative = blackListCache.getSecondaryName()
            val secondNegative = blackListCache.getPrimaryName()
            just(songDbWrapper.querySongsWithIndex(firstNegative, secondNegative))
        })
    }

    override fun observeCursorWithCounts(): Observable<Pair<Cursor, ArrayMap<String, Int>>> {
        // The black list names are read when the observable is built, the user cache values on subscription
        val firstNegative = blackListCache.getSecondaryName()
        val secondNegative = blackListCache.getPrimaryName()
        return RxUtils.applySchedulers(defer {
            just(songDbWrapper.queryCursorWithCounts(
                userCache.getMode(),
                userCache.getLanguageFilter(),
                userCache.getQueueList(),
                firstNegative,
                secondNegative
            ))
        })
    }

    override fun observeArtists(): Observable<List<SongWithOrder>> {
        // The sort type and both names are captured here. Resubscribing to the same observable
        // reuses them even after they change.
        val sortType = userCache.getSecondarySort()
        val firstNegative = blackListCache.getSecondaryName()
        val secondNegative = blackListCache.getPrimaryName()
        return RxUtils.applySchedulers(defer {
            just(songDbWrapper.queryArtists(
                sortType,
                firstNegative,
                secondNegative
            ))
        })
    }

    override fun observeAlbums(): Observable<List<Artist>> = RxUtils.applySchedulers(defer {
        // Only the primary name filters this query. A cached list is returned no matter how the
        // black lists change afterwards.
        var data = userCache.getSongList()
        if (data == null) {
            data = artistDbWrapper.queryArtists(blackListCache.getPrimaryName())
            userCache.setSongList(data)
        }
        just(data)
    })

    override fun observeSongStatus(song: Song): Observable<SongDetails.SongDetailsBuilder> {
        return RxUtils.applySchedulers(defer {
            just(songDbWrapper.querySongDetailsBuilder(
                song
            ))
        })
    }

    override fun observeAlbumsList(): Observable<List<Artist>> {
        return RxUtils.applySchedulers(defer {
            // Nothing is cached here. The sort mode, filters and primary name are read fresh on
            // every subscription.
            just(artistDbWrapper.queryAlbumsList(
                userCache.getSortMode(),
                userCache.getLanguageFilter(),
                userCache.getQueueList(),
                blackListCache.getPrimaryName()
            ))
        })
    }

}
