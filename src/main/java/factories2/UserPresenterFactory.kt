/*
 * Builds a SortedListPresenter from an UpdateFragment, a user cache, a database access object and
 * the app settings. It returns the presenter typed only as an ItemListView, so callers see just
 * that interface.
 */
package factories2

import app.blacklist.UserCache
import app.settings.AppSettings
import app.ui.fragment.UpdateFragment
import app.itemlist.ItemListView
import data.db.CursorDao
import presenters.SortedListPresenter

class UserPresenterFactory() {

    fun createUserPresenter(fragment: UpdateFragment, userCache: UserCache, dbRepo: CursorDao, preferenceRepo: AppSettings): ItemListView {
        return SortedListPresenter(fragment, userCache, dbRepo, preferenceRepo)
    }
}
