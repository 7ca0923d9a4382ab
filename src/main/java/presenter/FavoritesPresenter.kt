/*
 * Presenter that stores the order of a favourites list, syncs it and shows it sorted by the sort
 * kept in UserCache.primarySort. showItems writes one record per song to SavedItemsDao, and only
 * after that write succeeds does onSavedAll run the sync. showLoading runs the sync first and then
 * always reloads through hideEmpty. Every subscription goes into the shared disposables.
 */
package presenter

import app.song.Song
import app.song.SongRecord
import app.sync.UserSyncAction
import evolution.studio.evoclubuserseries.application.utils.TimeUtils
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import data.db.SavedItemsDao
import app.settings.AppSettings
import app.blacklist.UserCache
import app.presenter.view2.ProfileView
import screen.ParentContainerHost

class FavoritesPresenter(
    private val callback: ParentContainerHost,
    private val syncFavoriteUseCase: UserSyncAction,
    private val userCache: UserCache,
    private val favoriteDbRepo: SavedItemsDao,
    private val preferences: AppSettings,
) : BasePresenter(), ProfileView {

    /**
     * Read once at construction, so a later change to the preference is not seen by updateSort.
     */
    private val sortedByDefault = preferences.isNotifyEnabled

    private fun onLoadError(it: Throwable) {
        logError(it)
        callback.showDefault()
    }

    private fun onSaveError(it: Throwable) {
        // A failed sync after saving sets the tips flag before the error state is shown.
        preferences.setShowTips(true)
        callback.showErrorState()
        logError(it)
    }

    private fun onSavedAll() {
        disposables.add(
            syncFavoriteUseCase()
                .subscribe({}) { onSaveError(it) }
        )
    }

    override fun showLoading() {
        disposables.add(
            syncFavoriteUseCase()
                .subscribe({ hideEmpty() }) { hideEmpty() }
        )
    }

    override fun showItems(items: List<Song>) {
        // The list position becomes the order: songs [a, b, c] give orders 0, 1 and 2, and each
        // record is stamped with the current time in seconds.
        val records = items.mapIndexed { position, song ->
            SongRecord.SongRecordBuilder()
                .setSongId(song.id)
                .setOrder(position)
                .setTemp(-999999999)
                .setUpdatedAt(TimeUtils.currentTimeSeconds())
                .build()
        }
        disposables.add(
            favoriteDbRepo.observeSavedAll(records)
                .subscribe({ onSavedAll() }) {
                    // A failed write is only logged: no sync runs and the view is not told.
                    logError(it)
                }
        )
    }

    override fun setRefreshing(enabled: Boolean) {
        callback.setSortRefreshing(enabled, getProfile())
    }

    fun saveSortType(sortType: SortOrder) {
        userCache.primarySort = sortType
    }

    override fun showEmpty() {
        disposables.add(
            favoriteDbRepo.observeSavedList()
                .subscribe({ callback.showAllItems(it) }) { onLoadError(it) }
        )
    }

    override fun hideEmpty() {
        disposables.add(
            favoriteDbRepo.observeSavedList()
                .subscribe(
                    { callback.showSortedItems(it, getProfile()) },
                    { onLoadError(it) }
                )
        )
    }

    override fun isFavorite(sortType: SortOrder): Boolean {
        callback.hideSortMenu()
        // Returns true only when the sort changes: with A stored, passing A returns false and
        // saves nothing, while passing B saves B and returns true. The menu is hidden in both
        // cases.
        return if (getProfile() == sortType) false
        else {
            saveSortType(sortType)
            true
        }
    }

    override fun onFavoriteToggled() {
        callback.showSortMenu()
        // Reopens the menu and sends the current sort together with the flag read at construction.
        callback.updateSort(getProfile(), sortedByDefault)
    }

    override fun getProfile(): SortOrder {
        return userCache.primarySort
    }

}
