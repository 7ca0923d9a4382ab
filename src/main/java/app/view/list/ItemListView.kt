/*
 * Counterpart of IndexedItemListView for Artist lists without section data. Items come as a plain
 * list with a sort order and an optional category, and hideEmptyView and onSortTypeChosen are
 * optional no-op defaults.
 */
package app.view.list

import app.auth.AuthCallback
import app.song.Artist
import app.song.SongCategory
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

interface ItemListView : AuthCallback {
    fun showItems(items: List<Artist>, sortField: SortOrder, category: SongCategory?)
    fun showEmpty()
    fun showProgress()
    fun hideLoading()
    fun hideEmptyView() {}
    fun onSortTypeChosen() {}
    fun setLoading(loading: Boolean, category: SongCategory?)
    fun updateFavorite(sortOrder: SortOrder, favorite: Boolean, category: SongCategory?)
    fun updateNew(sortOrder: SortOrder, isNew: Boolean, category: SongCategory?)
}
