/*
 * View contract for a sectioned item list that also takes auth callbacks. Items arrive either as
 * strings with an optional section map or as a Cursor with a required map, each tagged with a sort
 * order and an optional category. Favorite and new flags are updated per sort order. hideEmptyView
 * and onSortTypeChosen default to no-ops, so implementers may leave them out.
 */
package app.view.list

import android.database.Cursor
import android.util.ArrayMap
import app.auth.AuthCallback
import app.database2.DataSource
import app.song.SongCategory
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

interface IndexedItemListView : AuthCallback {
    fun showIndexedItems(
        items: List<String>,
        sectionIndex: ArrayMap<String, Int>?,
        sortField: SortOrder,
        category: SongCategory?
    )

    fun showHeader(header: DataSource)
    fun showEmpty()
    fun showProgress()
    fun hideLoading()
    fun hideEmptyView() {}
    fun onSortTypeChosen() {}
    fun setLoading(loading: Boolean, category: SongCategory?)
    fun updateFavorite(sortOrder: SortOrder, favorite: Boolean, category: SongCategory?)
    fun updateNew(sortOrder: SortOrder, isNew: Boolean, category: SongCategory?)
    fun showCursorItems(
        cursor: Cursor,
        index: ArrayMap<String, Int>,
        sortField: SortOrder,
        category: SongCategory?
    )
}
