/*
 * Factory that builds a UserSortPresenter from the fragment, user cache, database repository and
 * settings, and returns it typed only as DetailView.
 */
package di

import app.blacklist.UserCache
import app.catalog.HistoryFragment
import app.presenter.view2.DetailView
import app.settings.AppSettings
import data.db.DatabaseRepository
import presenter.UserSortPresenter

class FavoritePresenterModule {
    fun createFavoritePresenter(
        fragment: HistoryFragment,
        userCache: UserCache,
        dbRepo: DatabaseRepository,
        preferenceRepo: AppSettings
    ): DetailView {
        return UserSortPresenter(fragment, userCache, dbRepo, preferenceRepo)
    }
}
