package app.presenter.contract

import app.presenter.view2.BaseView

/**
 * The collections list screen's presenter: start loads the list (from the cache when the server
 * reports it unchanged), fetchCollections downloads it again.
 */
interface CollectionsContract : BaseView {

    fun start()

    fun fetchCollections()

}
