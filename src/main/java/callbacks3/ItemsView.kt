/*
 * Contract for a searchable list view that exposes its query, shows or clears items, toggles
 * visibility and shows messages.
 */
package callbacks3

import app.menu.MenuItem2

interface ItemsView {
    val searchQuery: String
    fun showItems(items: List<MenuItem2>)
    fun setListVisible(visible: Boolean)
    fun clearItems()
    fun showMessage(text: String)
}
