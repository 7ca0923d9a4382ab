/*
 * Factory that wires a FavoritesPresenter from the favorites fragment, sync action, user cache,
 * saved-items DAO and settings, in that order, and returns it typed only as ProfileView, so
 * callers depend on that interface alone.
 */
package di

import app.catalog.FavoriteFragment
import app.presenter.view2.ProfileView
import app.settings.AppSettings
import app.sync.UserSyncAction
import app.blacklist.UserCache
import data.db.SavedItemsDao
import presenter.FavoritesPresenter

class FavoriteSyncModule {
    fun createFavoriteSyncPresenter(
        fragment: FavoriteFragment,
        syncFavoriteUseCase: UserSyncAction,
        userCache: UserCache,
        favoriteDbRepo: SavedItemsDao,
        preferenceRepo: AppSettings
    ): ProfileView {
        return FavoritesPresenter(
            fragment,
            syncFavoriteUseCase,
            userCache,
            favoriteDbRepo,
            preferenceRepo
        )
    }
}
