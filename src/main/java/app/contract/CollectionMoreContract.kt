package app.contract

import app.presenter.view2.BaseView

/**
 * The presenter of one collection's screen: fetchData reads the collection from the stored list,
 * downloadCollections downloads the list again first.
 */
interface CollectionMoreContract : BaseView {

    fun downloadCollections(uuid: String)

    fun fetchData(uuid: String)

}
