/*
 * Creates a SectionedListPresenter from an UpdateAllFragment and a database access object, and
 * returns it typed only as a RefreshView.
 */
package factories2

import app.ui.fragment.UpdateAllFragment
import app.itemlist.RefreshView
import data.db.CursorDao
import presenters.SectionedListPresenter

class PresenterFactory() {

    fun createPresenter(fragment: UpdateAllFragment, dbRepo: CursorDao): RefreshView {
        return SectionedListPresenter(fragment, dbRepo)
    }
}
