/*
 * Shows Console items in a list adapter with one selected item. Items are appended through
 * addItem, ServerViewHolder draws each row, and a click makes that row's item the selection and
 * redraws both the new and the old selected row. The selection is kept as the item itself, not a
 * position, so its row is found again with indexOf.
 */
package adapter2

import android.view.ViewGroup
import app.adapter3.ListAdapter
import app.song.Console
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout
import holders.ServerViewHolder

class ConsoleAdapter(): ListAdapter<Console, ServerViewHolder>() {

    /**
     * Null until the first click, so no row is drawn as selected at first.
     */
    private var selectedItem: Console? = null

    /**
     * Makes no notify call, and returns this so that several adds can be chained.
     */
    fun addItem(item: Console): ConsoleAdapter {
        items.add(item)
        return this
    }

    override fun onBindViewHolder(holder: ServerViewHolder, position: Int) {
        // A position outside the list leaves the holder unbound instead of throwing.
        val item = items.getOrNull(position) ?: return
        holder.bind(item = item,
                selected = selectedItem == item) { _ ->
            val selected = selectedItem
            // Taken before selectedItem is overwritten, because the old item is lost afterwards.
            // Clicking the row that is already selected gives prevPos equal to position, so that
            // row is notified twice.
            val prevPos = selected?.let { items.indexOf(it) }
            selectedItem = item
            // Both the clicked position and the previous one are redrawn.
            notifyItemChanged(position)
            prevPos?.let { notifyItemChanged(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerViewHolder {
        val layout = parent.inflateLayout(R.layout.item_console)
        return ServerViewHolder(layout)
    }

    override fun getItemCount() = items.size

    fun getSelectedItem(): Console? = selectedItem

}
