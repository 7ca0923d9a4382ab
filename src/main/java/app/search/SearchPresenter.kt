/*
 * Drives the club search screen. A text query starts a server search whose names become
 * InfoMessage rows. An empty query instead lists distinct recent picks as ErrorMessage rows under
 * an Idle header. Tapping a row maps its text back to a CityItem and posts selectItem. A search
 * pick is also prepended to the recent list and saved. Selection and location responses both end
 * in applyClubResults, which shows the clubs or an empty message. Search requests live in their
 * own disposable set, so a new query cancels only the previous search.
 */
package app.search

import android.location.Location
import api.ApiService
import app.json2.ApiResponseParser
import app.location.LocationCallbacks
import app.settings.AppSettings
import app.song.UiState
import io.reactivex.disposables.CompositeDisposable as DisposableSet
import evolution.studio.evoclubuserseries.R
import model.item.CityItem
import okhttp3.Response as ServerResponse
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import presenter.BasePresenter
import ui.SearchView

class SearchPresenter(private val view: SearchView,
                      private val jsonConverter: ApiResponseParser,
                      private val preferenceRepo: AppSettings,
                      private val serverRepo: ApiService) : BasePresenter(), LocationCallbacks {

    companion object {
        /**
         * The cap applies to both the recent rows shown and the list saved to preferences.
         */
        private const val RECENT_ITEMS = 10
    }

    /**
     * This list may hold repeated names. getDistinctRecent removes them, keeping the first, and so
     * the newest, occurrence.
     */
    private val recentItems = ArrayList<CityItem>()
    /**
     * Mirrors the rows of the last search, so showDialog can find the CityItem behind a tapped
     * InfoMessage.
     */
    private val searchResults = ArrayList<CityItem>()

    private fun onSelectResponse(response: ServerResponse) {
        if (response.code == 200) {
            applyClubResults(response)
        } else {
            response.close()
            handleError(null)
        }
    }

    private fun onSelectError(e: Throwable?) {
        handleError(e)
    }

    private fun onLocationResponse(response: ServerResponse) {
        if (response.code == 200) {
            applyClubResults(response)
        } else {
            response.close()
            handleError(null)
        }
    }

    private fun onLocationError(e: Throwable?) {
        handleError(e)
    }

    override fun showMessage(message: String) {
        // searchDisposables holds only search requests. Clearing it drops the previous query's request
        // while leaving selection and location requests in disposables untouched.
        searchDisposables.clear()
        // Cleared before the new request is made, so a tapped row from the old query finds no
        // match in showDialog and is ignored.
        searchResults.clear()
        if (message.isEmpty()) {
            showRecentItems()
        } else {
            view.clearList()
            searchDisposables.add(serverRepo.search(message).subscribe({ response ->
                if (response!!.code == 200) {
                    applySearchResults(response)
                } else {
                    response.close()
                    // A non-200 search response is shown as not found, not as the error state used
                    // for selection failures.
                    showNotFoundState(null)
                }
            }, { e -> showNotFoundState(e) }))
        }
    }

    override fun showEmpty() {
        view.setSubtitle(R.string.search_query_near)
        view.postAction {
            view.clearList()
            view.setSearchEnabled(true)
            setVisible(true)
        }
    }

    override fun showLoading() {
        view.setQuery("")
        view.setBusy(false)
        view.clearList()
        recentItems.clear()
        // Reloads the recent picks from preferences, replacing the in-memory list.
        recentItems.addAll(preferenceRepo.tracks)
        setVisible(true)
    }

    override fun setEnabled(bool: Boolean) {
        view.setBusy(true)
        view.hideLoading()
        view.setListVisible(false)
        view.setEmptyVisible(true)
        // true shows the location-permission message and false shows the GPS message.
        view.setEmptyMessage(if (bool) R.string.error_location_permission else R.string.error_gps)
        view.setSubtitle(R.string.club_choose_subtitle)
    }

    fun selectItem(item: CityItem) {
        disposables.add(
            serverRepo.addItem(item)
                .subscribe(
                    { response -> onSelectResponse(response!!) },
                    { error -> onSelectError(error) }
                )
        )
    }

    /**
     * For example, names [A, B, A, C] become [A, B, C]. Then at most 10 of them are kept.
     */
    fun getDistinctRecent(): List<CityItem> {
        val seen = HashSet<String>()
        val filtered = ArrayList<CityItem>()
        for (item in recentItems) {
            if (seen.add(item.name)) {
                filtered.add(item)
            }
        }
        return filtered.take(RECENT_ITEMS)
    }

    fun showNotFoundState(err: Throwable?) {
        LogUtils.logThrowable(err)
        view.showError(R.string.error_server_404)
        view.clearResults()
        view.setItems(emptyList())
    }

    fun handleError(err: Throwable?) {
        LogUtils.logThrowable(err)
        view.showErrorState()
    }

    fun showSearchPrompt() {
        view.setBusy(true)
        view.setSubtitle(R.string.search_query_near)
        view.showHint()
        view.clearList()
    }

    override fun clear() {
        view.setBusy(false)
        view.clearList()
        setVisible(true)
    }

    fun applySearchResults(response: ServerResponse) {
        // A null parse leaves the previous results and rows unchanged.
        val items = jsonConverter.parseClubSummaries(response, preferenceRepo.getCurrentSection()) ?: return
        searchResults.clear()
        searchResults.addAll(items)
        val uiItems = ArrayList<UiState>(items.size)
        for (item in items) {
            uiItems.add(UiState.Message.InfoMessage(item.name))
        }
        view.clearResults()
        view.setItems(uiItems)
    }

    fun applyClubResults(response: ServerResponse) {
        val clubs = jsonConverter.parseClubList(response, preferenceRepo.getCurrentSection()) ?: return
        view.hideLoading()
        // The list and the empty view are switched opposite to each other. setClubs is called even
        // with an empty list.
        if (clubs.isNotEmpty()) {
            view.setListVisible(true)
            view.setEmptyVisible(false)
        } else {
            view.setListVisible(false)
            view.setEmptyVisible(true)
            view.setEmptyMessage(R.string.club_empty_message)
        }
        view.setClubs(clubs)
    }

    override fun showLocation(location: Location) {
        disposables.add(serverRepo.updateLocation(location).subscribe({ response ->
            onLocationResponse(response!!)
        }, { throwable ->
            onLocationError(throwable)
        }))
    }

    fun showRecentItems() {
        val items = ArrayList<UiState>()
        items.add(UiState.Idle)
        val recentList = getDistinctRecent()
        val states = ArrayList<UiState>(recentList.size)
        for (item in recentList) {
            // Recent rows use ErrorMessage. showDialog relies on that type to search recentItems
            // instead of searchResults.
            states.add(UiState.Message.ErrorMessage(item.name))
        }
        items.addAll(states)
        view.clearResults()
        view.setItems(items)
    }

    override fun setVisible(visible: Boolean) {
        if (visible) {
            view.resetSearch()
        } else {
            val hasPermission = view.isLocationGranted()
            // An unknown permission state (null) is handled the same as denied, showing the
            // permission message.
            if (hasPermission == null) {
                setEnabled(true)
                return
            }
            if (hasPermission) {
                showSearchPrompt()
            } else {
                setEnabled(true)
            }
        }
    }

    override fun showDialog(message: UiState.Message) {
        val source = when (message) {
            is UiState.Message.InfoMessage -> searchResults
            is UiState.Message.ErrorMessage -> recentItems
            else -> throw NoWhenBranchMatchedException()
        }
        // The lookup is by name, so the first item with that name wins. If nothing matches,
        // nothing happens.
        val item = source.firstOrNull { it.name == message.text } ?: return
        view.showTitle(message.text)
        view.postAction {
            view.clearList()
            view.setBusy(true)
            view.setSearchEnabled(true)
            view.setQuery(message.text)
            selectItem(item)
        }
        // Only search picks are recorded. For example, picking A with recent [B, C] saves [A, B,
        // C]. Picking from the recent rows leaves the order unchanged.
        if (message is UiState.Message.InfoMessage) {
            recentItems.add(0, item)
            preferenceRepo.setTracks(getDistinctRecent())
        }
    }

    private val searchDisposables = DisposableSet()
    /**
     * searchDisposables is separate from disposables, so it is cleared here as well as by
     * super.release.
     */
    override fun release() {
        super.release()
        searchDisposables.clear()
    }

}
