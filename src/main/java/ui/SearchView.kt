package ui

import androidx.annotation.StringRes
import app.song.UiState
import model.item.ShopDetailItem

/**
 * The club chooser (ChooseClubFragment) as its presenter, app.search.SearchPresenter, drives it:
 * a city search with recent cities, and the clubs of the picked city or of the current location.
 */
interface SearchView {
    /** Shows the progress while clubs or cities load. */
    fun clearList()
    /** Shows the city list of the search bar. */
    fun clearResults()
    /** Shows the club results (hides the progress). */
    fun hideLoading()
    /** Null when the screen is detached. */
    fun isLocationGranted(): Boolean?
    /** Closes the city search, running [action] midway through the swap back to the content. */
    fun postAction(action: () -> Unit)
    /** Asks for the location permissions; the answer comes back through setVisible(false). */
    fun resetSearch()
    /** true shows the back arrow in the search bar, false the drawer icon. */
    fun setBusy(busy: Boolean)
    fun setClubs(clubs: List<ShopDetailItem>)
    fun setEmptyMessage(@StringRes res: Int)
    fun setEmptyVisible(visible: Boolean)
    fun setItems(items: List<UiState>)
    fun setListVisible(visible: Boolean)
    fun setQuery(query: String)
    fun setSearchEnabled(enabled: Boolean)
    fun setSubtitle(@StringRes res: Int)
    fun showError(@StringRes res: Int)
    /** The retry panel. */
    fun showErrorState()
    /** Starts location updates for the clubs nearby. */
    fun showHint()
    fun showTitle(title: String)
}
