package screen

import app.auth.AuthCallback
import app.song.Song
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout

/**
 * The favorites screen as FavoritesPresenter sees it. The presenter's names forward to the
 * screen's own methods; the sort menu calls have no screen behaviour.
 */
interface ParentContainerHost : AuthCallback {

    val parentContainer: RelativeFlipLayout?

    fun showSortDialog(sortType: SortOrder, favorite: Boolean)

    fun showSortedList(icon: Boolean, sortType: SortOrder)

    fun showSongs(listSong: List<Song>)

    fun showSortedSongs(listSong: List<Song>, sortType: SortOrder)

    fun showError()

    fun sendSyncBroadcast()

    fun showDefault() = showError()

    fun showErrorState() = sendSyncBroadcast()

    fun setSortRefreshing(enabled: Boolean, sortType: SortOrder) = showSortedList(enabled, sortType)

    fun showAllItems(items: List<Song>) = showSongs(items)

    fun showSortedItems(items: List<Song>, sortType: SortOrder) = showSortedSongs(items, sortType)

    fun updateSort(sortType: SortOrder, favorite: Boolean) = showSortDialog(sortType, favorite)

    fun hideSortMenu() {}

    fun showSortMenu() {}
}
