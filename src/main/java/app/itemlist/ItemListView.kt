/*
 * View contract for SortOrder items: selection, favorite checks, text filtering, reloading and
 * titled messages.
 */
package app.itemlist

import app.presenter.view2.BaseView
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

interface ItemListView : BaseView {

    fun reload()

    fun showMessage(title: String, message: String?)

    fun isFavorite(item: SortOrder): Boolean

    fun getSelectedItem(): SortOrder

    fun clearSelection()

    fun setFilter(text: String?)
}
