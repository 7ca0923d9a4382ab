package contract

import app.presenter.view2.BaseView
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

/**
 * Presenter of the all-artists screen. changeSortType returns false when the order is already
 * current; loadMore returns false until the cache reports loaded again.
 */
interface SortablePresenter : BaseView {

    fun showContent()

    fun showEmpty()

    fun loadData()

    fun refreshView()

    fun changeSortType(sortType: SortOrder): Boolean

    fun reloadView()

    fun loadMore(): Boolean
}
