/*
 * Builds a LibraryPresenter from a CatalogFragment, favorite and history sync actions, a UserCache
 * and the database repository, returning it as an ActionView; it keeps no state between calls.
 */
package di.providers

import app.catalog.CatalogFragment
import app.presenter.view2.ActionView
import app.sync.HistorySyncAction
import app.sync.UserSyncAction
import app.blacklist.UserCache
import data.db.DatabaseRepository
import presenter.LibraryPresenter

class HostFragmentProviders {

    fun provideLibraryPresenter(
        fragment: CatalogFragment,
        syncFavoriteUseCase: UserSyncAction,
        syncHistoryUseCase: HistorySyncAction,
        userCache: UserCache,
        dbRepo: DatabaseRepository
    ): ActionView {
        return LibraryPresenter(
            fragment,
            syncFavoriteUseCase,
            syncHistoryUseCase,
            userCache,
            dbRepo
        )
    }
}
