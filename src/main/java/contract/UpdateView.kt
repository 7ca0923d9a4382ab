package contract

import android.database.Cursor
import app.database2.DataSource
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow.ItemRow
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import listui.SortedListView

/**
 * The songs-of-an-update screen. SortedListPresenter's calls forward to the screen's own methods;
 * resetState and showProgress have no screen behaviour.
 */
interface UpdateView : SortedListView {

    val parentContainer: RelativeFlipLayout?

    fun showToolbar(updateTitle: String, sortType: SortOrder)

    fun updateSubtitle(item: ItemRow)

    fun showSongs(cursor: Cursor, dataSource: DataSource, sortType: SortOrder)

    fun showSortDialog(sortType: SortOrder, isAsc: Boolean)

    fun openUpdateAll()

    override fun resetState() {}

    override fun showProgress() {}

    override fun showTitle(title: String, sortType: SortOrder) = showToolbar(title, sortType)

    override fun showItem(item: ItemRow) = updateSubtitle(item)

    override fun showQueryResult(cursor: Cursor, dataSource: DataSource, sortType: SortOrder) =
        showSongs(cursor, dataSource, sortType)

    override fun setSorting(sortType: SortOrder, reversed: Boolean) = showSortDialog(sortType, reversed)

    override fun refreshList() = openUpdateAll()

    /**
     * Told when the user picks an update to filter by.
     */
    interface Listener {
        fun onItemSelected(item: ItemRow)
    }
}
