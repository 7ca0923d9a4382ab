package contract

import app.presenter.view2.BaseView
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

/**
 * Presenter of the all-songs screen. subscribeData loads the user info before loadData shows
 * anything; setSortType and endedLoading return false when nothing changed.
 */
interface SongListPresenter : BaseView {

    fun showContent()

    fun showEmpty()

    fun loadData()

    fun subscribeData()

    fun refreshView()

    fun setSortType(sortType: SortOrder): Boolean

    fun reloadView()

    fun endedLoading(): Boolean
}
