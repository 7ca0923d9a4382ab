package factories2

import app.ui.fragment.UpdateAllFragment
import contracts.BaseListPresenter
import data.db.CursorDao
import presenters.SectionedListPresenter

class PresenterFactory() {

    /**
     * Returns a new SectionedListPresenter on each call; nothing is cached or shared.
     */
    fun createPresenter(fragment: UpdateAllFragment, dbRepo: CursorDao): BaseListPresenter {
        return SectionedListPresenter(fragment, dbRepo)
    }
}
