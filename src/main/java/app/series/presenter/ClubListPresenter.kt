/*
 * Presents a list screen fed by dbRepo.observeAlbumsList. The sort mode, language filter, queue
 * and load flag are kept in the shared UserCache rather than in the presenter, so they outlive it.
 * The view is redrawn from those cache values on each emission and on refresh or reload. release
 * clears the filter and queue.
 */
package app.series.presenter

import contract.SortablePresenter
import data.db.DatabaseRepository
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import presenter.BasePresenter
import app.settings.AppSettings
import app.blacklist.UserCache
import app.view.list.ItemListView

class ClubListPresenter(
    private val callback: ItemListView,
    private val userCache: UserCache,
    private val dbRepo: DatabaseRepository,
    preferenceRepo: AppSettings,
) : BasePresenter(), SortablePresenter {

    /**
     * Read once at construction, so a later change to the setting is not seen by this presenter.
     */
    private val ascending = preferenceRepo.isNotifyEnabled

    override fun showContent() {
        callback.hideEmptyView()
        callback.hideLoading()
    }

    override fun showEmpty() {
        callback.hideEmptyView()
        callback.showEmpty()
    }

    override fun loadData() {
        // The cache values are read at each emission, so a sort change made after subscribing
        // applies from the next emission on.
        disposables.add(
            dbRepo.observeAlbumsList()
                .subscribe(
                    { callback.showItems(it, userCache.sortMode, userCache.languageFilter) },
                    ::onListError
                )
        )
    }

    override fun refreshView() {
        callback.updateFavorite(userCache.sortMode, ascending, userCache.languageFilter)
        callback.setLoading(ascending, userCache.languageFilter)
    }

    override fun changeSortType(sortType: SortOrder): Boolean {
        callback.onSortTypeChosen()
        // The view is told a sort was chosen even when it matches the current one; false means
        // nothing changed.
        if (userCache.sortMode == sortType) return false
        userCache.sortMode = sortType
        return true
    }

    override fun reloadView() {
        callback.hideEmptyView()
        callback.updateNew(userCache.sortMode, ascending, userCache.languageFilter)
    }

    override fun loadMore(): Boolean {
        // Works as a one-shot guard: once cleared, later calls return false until something sets
        // isLoaded back to true.
        if (!userCache.isLoaded) return false

        userCache.isLoaded = false
        callback.setLoading(ascending, userCache.languageFilter)

        return true
    }

    private fun onListError(error: Throwable) {
        logError(error)

        callback.showProgress()
    }

    override fun release() {
        super.release()

        userCache.languageFilter = null
        userCache.queueList = ArrayList()
    }
}
