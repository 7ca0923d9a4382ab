/*
 * Drives a catalog screen from several Rx sources. onActionOne clears the user cache and syncs
 * favorites, then history. It then loads the categories as a chain (songs, artists, favorites, new
 * items, history), where each step subscribes only after the previous one emits. A failing step
 * stops the chain and shows a load error. onActionThree shows the user info and then starts the
 * same chain. onActionTwo refreshes favorites and history on their own, and its errors are only
 * logged.
 */
package presenter

import android.database.Cursor
import app.blacklist.UserCache
import app.presenter.view2.ActionView
import data.db.DatabaseRepository
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow
import app.library.model.MediaType
import app.song.Artist as AlbumItem
import app.song.Song
import app.song.Song as SongItem
import app.sync.HistorySyncAction
import app.sync.UserSyncAction
import app.database2.DataSource as UserInfo
import contract.CatalogView as LibraryView

class LibraryPresenter(
    private val callback: LibraryView,
    private val syncFavoriteUseCase: UserSyncAction,
    private val syncHistoryUseCase: HistorySyncAction,
    private val userCache: UserCache,
    private val dbRepo: DatabaseRepository
) : BasePresenter(), ActionView {

    override fun onActionOne() {
        // The cache is cleared before syncing starts, so the later loads do not read cached state
        // from before the sync.
        userCache.clear()
        // A favorite sync error is only logged, so in that case neither the history sync nor the
        // category chain runs.
        getDisposables().add(
            syncFavoriteUseCase.invoke().subscribe(
                { onActionOneSync(it) },
                { logError(it) }
            )
        )
    }

    override fun onActionTwo() {
        // These two subscriptions run independently. Their results may arrive in either order, and
        // each one calls onDataLoaded.
        getDisposables().add(dbRepo.observeSongsWithIndex().subscribe(
            { onFavoritesRefreshed(it) },
            { onFavoritesRefreshError(it) }
        ))
        getDisposables().add(dbRepo.observeSongs().subscribe(
            { onHistoryRefreshed(it) },
            { onHistoryRefreshError(it) }
        ))
    }

    override fun onActionThree() {
        getDisposables().add(dbRepo.observeUserInfo().subscribe(
            { onCurrentSongLoaded(it) },
            { onCurrentSongLoadError(it) }
        ))
    }

    private fun onActionOneSync(synced: Boolean) {
        // History sync starts only after the favorite sync emits.
        syncHistoryThenReload(synced)
    }

    private fun onFavoritesRefreshed(list: List<SongItem>) {
        // The false flag marks a refresh, while the chain passes true for the same list.
        callback.showFavorites(list, false)
        callback.onDataLoaded()
    }

    private fun onFavoritesRefreshError(e: Throwable) {
        logError(e)
    }

    private fun onHistoryRefreshed(list: List<Song>) {
        callback.showHistory(list)
        callback.onDataLoaded()
    }

    private fun onHistoryRefreshError(e: Throwable) {
        logError(e)
    }

    private fun syncHistoryThenReload(synced: Boolean) {
        getDisposables().add(
            syncHistoryUseCase.invoke().subscribe(
                { onHistorySynced(it) },
                { onHistorySyncError(it) }
            )
        )
    }

    /**
     * The success and failure handlers both go on to the category chain, so a history sync failure
     * does not block display.
     */
    private fun onHistorySynced(synced: Boolean) {
        loadCategory(MediaType.SONG)
    }

    private fun onHistorySyncError(e: Throwable) {
        loadCategory(MediaType.SONG)
    }

    private fun onCurrentSongLoaded(userInfo: UserInfo) {
        callback.showUserInfo(userInfo)
        loadCategory(MediaType.SONG)
    }

    private fun onCurrentSongLoadError(e: Throwable) {
        // A failure is logged and shown as a load error; the user info is not requested again.
        handleLoadError(e)
    }

    // Loads the categories one after another: songs, artists, favorites, new, history
    private fun loadCategory(type: MediaType) {
        // MediaType values not listed here do nothing. If a source emits more than once, each
        // emission re-runs every later step of the chain.
        when (type) {
            MediaType.SONG -> {
                getDisposables().add(dbRepo.observeRawCursor().subscribe(
                    { onSongsCursorLoaded(it) },
                    { onSongsLoadFailed(it) }
                ))
            }
            MediaType.ARTIST -> {
                getDisposables().add(dbRepo.observeAlbums().subscribe(
                    { onArtistsLoaded(it) },
                    { onArtistsLoadError(it) }
                ))
            }
            MediaType.FAVORITE -> {
                getDisposables().add(dbRepo.observeSongsWithIndex().subscribe(
                    { onFavoritesLoaded(it) },
                    { onFavoritesLoadError(it) }
                ))
            }
            MediaType.NEW -> {
                getDisposables().add(dbRepo.observeCursorWithArtists().subscribe(
                    { onNewItemsLoaded(it) },
                    { onNewItemsLoadError(it) }
                ))
            }
            MediaType.HISTORY -> {
                getDisposables().add(dbRepo.observeSongs().subscribe(
                    { onHistoryLoaded(it) },
                    { onHistoryLoadError(it) }
                ))
            }
            else -> {}
        }
    }

    private fun onSongsCursorLoaded(cursor: Cursor) {
        callback.showSongs(cursor)
        loadCategory(MediaType.ARTIST)
    }

    private fun onSongsLoadFailed(e: Throwable) {
        handleLoadError(e)
    }

    private fun onArtistsLoaded(list: List<AlbumItem>) {
        callback.showArtists(list)
        loadCategory(MediaType.FAVORITE)
    }

    private fun onArtistsLoadError(e: Throwable) {
        handleLoadError(e)
    }

    private fun onFavoritesLoaded(list: List<SongItem>) {
        callback.showFavorites(list, true)
        loadCategory(MediaType.NEW)
    }

    private fun onFavoritesLoadError(e: Throwable) {
        handleLoadError(e)
    }

    /**
     * first is the row and second is the cursor, passed to the view in that order.
     */
    private fun onNewItemsLoaded(pair: Pair<ListRow.ItemRow, Cursor>) {
        callback.showNewItems(pair.first, pair.second)
        loadCategory(MediaType.HISTORY)
    }

    private fun onNewItemsLoadError(e: Throwable) {
        handleLoadError(e)
    }

    private fun onHistoryLoaded(list: List<Song>) {
        callback.showHistory(list)
        // History is the last step, so onDataLoaded here marks the whole chain as done.
        callback.onDataLoaded()
    }

    private fun onHistoryLoadError(e: Throwable) {
        handleLoadError(e)
    }

    /**
     * This handler is shared by the chain steps and the user info load. It both logs the error and
     * tells the view.
     */
    private fun handleLoadError(e: Throwable) {
        logError(e)
        callback.showLoadError()
    }
}
