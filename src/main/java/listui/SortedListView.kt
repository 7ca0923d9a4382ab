package listui

import android.database.Cursor
import app.auth.AuthCallback
import app.database2.DataSource
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

/**
 * The view SortedListPresenter reports to: a titled, sortable song list filtered by one item.
 */
interface SortedListView : AuthCallback {

    fun resetState()

    fun showProgress()

    fun showTitle(title: String, sortType: SortOrder)

    fun showItem(item: ListRow.ItemRow)

    fun showQueryResult(cursor: Cursor, dataSource: DataSource, sortType: SortOrder)

    fun setSorting(sortType: SortOrder, reversed: Boolean)

    fun refreshList()

    fun showError()
}
