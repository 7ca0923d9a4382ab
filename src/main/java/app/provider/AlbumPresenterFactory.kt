/*
 * Builds a LanguagePresenter from the fragment, user cache and label DAO, and hands it back typed
 * only as ListView.
 */
package app.provider

import app.blacklist.UserCache
import app.catalog.LanguageFragment
import app.presenter.view2.ListView
import data.db.LabelDao
import presenter.LanguagePresenter

class AlbumPresenterFactory {
    fun create(
        fragment: LanguageFragment,
        userCache: UserCache,
        dbRepo: LabelDao,
    ): ListView {
        return LanguagePresenter(fragment, userCache, dbRepo)
    }
}
