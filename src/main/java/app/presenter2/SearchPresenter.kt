/*
 * Drives a search screen: selecting text streams uppercase suggestions into the list view, and
 * onItemRemoved records the query in recent searches, saves it and fetches a result from
 * SearchSource. Saving goes to the server when DeviceRepository reports online; a 201 reply clears
 * the database, while any other reply or error saves the query locally. Suggestion requests live
 * in their own DisposableBag, so a new request can cancel the previous one without touching other
 * work. A fetched SongArtistSelection is cached in UserCache.sortOrder before it is shown, and
 * release resets it.
 */
package app.presenter2

import api.ApiService
import app.blacklist.UserCache
import app.settings.AppSettings
import app.song.SearchQuery
import app.song.SongArtistSelection
import app.view2.ListView
import callbacks.PlaylistCallback
import data.db.DatabaseRepository
import device.DeviceRepository
import io.reactivex.disposables.CompositeDisposable as DisposableBag
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import evolution.studio.evoclubuserseries.application.utils.TimeUtils
import okhttp3.Response as ServerResponse
import presenter.BasePresenter
import search.SearchHost
import search.SearchSource

class SearchPresenter(
    private val view: SearchHost?,
    private val callback: ListView,
    private val userCache: UserCache,
    private val preferenceRepo: AppSettings,
    private val dbRepo: DatabaseRepository,
    private val deviceRepo: DeviceRepository,
    private val cppRepo: SearchSource,
    private val serverRepo: ApiService,
    ) : BasePresenter(),
    PlaylistCallback {

    /**
     * Holds only the latest suggestion subscription; onItemSelected, getItems and release clear
     * it.
     */
    private val suggestionDisposables: DisposableBag = DisposableBag()

    /**
     * A query already in the list is skipped entirely, not moved to the front. E.g. [a,b,c,d] plus
     * e stores [e,a,b,c]. Reading getItems also clears suggestionDisposables.
     */
    private fun addToHistory(entry: String) = getItems().takeIf { !it.contains(entry) }?.let { currentRecentSearches ->
        // Queries that are blank after trimming spaces and control characters are not stored
        if (entry.trim { it <= ' ' }.isNotEmpty()) {
            currentRecentSearches.add(0, entry)
            val recentSearchLimit = 4
            val updatedRecents = currentRecentSearches.take(recentSearchLimit)
            val serializedList = updatedRecents.toList()
            preferenceRepo.setRecentSearches(serializedList)
        }
    }
    private fun onHistoryLoaded(list: List<String>) = callback.showNames(list)
    private fun onHistoryError(e: Throwable) = this.handleSearchError(e = e)

    private fun onRemoteResult(remote: SongArtistSelection) = persistAndShow(remote = remote)

    /**
     * Unlike handleSearchError, this logs through LogUtils rather than logError; both end by
     * clearing the list.
     */
    private fun onRemoteError(e: Throwable) {
        LogUtils.logThrowable(e)
        callback.clear()
    }

    private fun handleSearchError(e: Throwable) {
        logError(e)
        callback.clear()
    }

    /**
     * The selection is cached in userCache before the view shows it, so the cache is already set
     * when showItem runs.
     */
    private fun persistAndShow(remote: SongArtistSelection) {
        userCache.sortOrder = remote
        callback.showItem(item = remote)
    }

    private fun handleSaveError(e: Throwable, itemToSave: SearchQuery) {
        logError(e)
        saveItemLocally(itemToSave)
    }

    /**
     * Example: code 201 runs dbRepo.clearAll; 200, 404 or any other code saves the query locally,
     * as if the request had failed.
     */
    private fun handleSaveResponse(serverResponse: ServerResponse, itemToSave: SearchQuery) {
        val strategy = if (serverResponse.code == 201) {
            dbRepo::clearAll
        } else {
            { saveItemLocally(itemToSave) }
        }
        strategy()
    }

    /**
     * Also runs on the offline and failure paths of saveItem. refresh and setShowHints run right
     * away without waiting for the isFavorite result, whose value is ignored.
     */
    private fun saveItemLocally(itemToSave: SearchQuery) {
        disposables.add(
            dbRepo.isFavorite(item = itemToSave).subscribe(
                ::onSaveAcknowledged,
                ::logSaveError,
            )
        )
        callback.refresh()
        preferenceRepo.setShowHints(enabled = true)
    }    private fun onSaveAcknowledged(b1: Boolean) {}
    private fun logSaveError(e: Throwable) = logError(e)

    /**
     * Timestamps the query in seconds and sends it as a one-element list.
     */
    private fun saveItem(item: String) {
        val q = SearchQuery(item, TimeUtils.currentTimeSeconds())
        if (deviceRepo.isOnline()) {
            disposables.add(
                serverRepo.syncList(listOf(q)).subscribe(
                    { onServerSaveResponse(q, it!!) },
                    { onServerSaveError(q, it) },
                )
            )
        } else saveItemLocally(q)
    }

    private fun onServerSaveResponse(itemToSave: SearchQuery, serverResponse: ServerResponse) {
        handleSaveResponse(serverResponse, itemToSave)
    }

    private fun onServerSaveError(itemToSave: SearchQuery, e: Throwable) {
        handleSaveError(e, itemToSave)
    }

    override fun onItemSelected(query: String) {
        val screen = view ?: return
        // Disposes the previous suggestion request, so results for an older query cannot overwrite
        // those for the newer one. Example: typing "ab" then "abc" leaves only the "ABC" fetch
        // live.
        suggestionDisposables.clear()
        val k = cppRepo
        val s = query.uppercase()
        suggestionDisposables.add(
            k.fetchSuggestions(view = screen, query = s).subscribe(
                ::onHistoryLoaded,
                ::onHistoryError
            )
        )
    }

    override fun onItemRemoved(query: String) {
        // History, save and search run in that order; with a null view none of them happen.
        val screen = view ?: return
        addToHistory(query)
        saveItem(query)
        disposables.add(
            cppRepo.fetchSearchResult(view = screen, query = query.uppercase()).subscribe(
                ::onRemoteResult,
                ::onRemoteError
            )
        )
    }

    override fun getItems(): MutableList<String> = suggestionDisposables.clear().let { preferenceRepo.getRecentSearches() }

    override fun release() {
        super.release()
        // Resets the shared type filter so a selection from this screen does not outlive it.
        // suggestionDisposables is private here, so it is cleared explicitly.
        userCache.sortOrder = null
        suggestionDisposables.clear()
    }
}
