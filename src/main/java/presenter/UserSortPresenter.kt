/*
 * Presenter that stores and returns the secondary sort in UserCache and loads artists from
 * DatabaseRepository into HistoryView, showing the fallback on error.
 */
package presenter

import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import data.db.DatabaseRepository
import app.settings.AppSettings
import app.blacklist.UserCache
import app.presenter.view2.DetailView
import views.HistoryView

class UserSortPresenter(
    private val callback: HistoryView,
    private val userCache: UserCache,
    private val dbRepo: DatabaseRepository,
    preferences: AppSettings,
) : BasePresenter(), DetailView {

    /**
     * Captured once at construction and returned by isLoaded.
     */
    private val preferenceEnabled = preferences.isNotifyEnabled

    private fun onLoadError(it: Throwable) {
        logError(it)
        callback.showFallback()
    }

    override fun showObject(data: SortOrder) {
        userCache.secondarySort = data
    }

    override fun onBack() {
        // Each call adds a new subscription to disposables; results go to showHistory and errors
        // are logged before the fallback is shown.
        disposables.add(
            dbRepo.observeArtists()
                .subscribe({ callback.showHistory(it) }) { onLoadError(it) }
        )
    }

    override fun isLoaded(): Boolean {
        return preferenceEnabled
    }

    override fun getObject(): SortOrder {
        return userCache.secondarySort
    }
}
