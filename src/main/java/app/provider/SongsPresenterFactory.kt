/*
 * Creates a UserCachePresenter for a GenreFragment. create receives settings, DAO, then user
 * cache, but the constructor takes user cache, DAO, then settings, so the arguments are reordered
 * here.
 */
package app.provider

import app.blacklist.UserCache
import app.catalog.GenreFragment
import app.presenter.view2.SettingsView
import app.settings.AppSettings
import data.db.GenreDao
import presenter.UserCachePresenter

class SongsPresenterFactory {
    fun create(
        fragment: GenreFragment,
        preferenceRepo: AppSettings,
        dbRepo: GenreDao,
        userCache: UserCache,
    ): SettingsView {
        return UserCachePresenter(fragment, userCache, dbRepo, preferenceRepo)
    }
}
