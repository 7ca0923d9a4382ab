/*
 * Shows a developer info screen as a list of MenuItem2 entries, each drawn by a holder picked from
 * its ItemType. getItemViewType returns the item's type ordinal, and onCreateViewHolder maps that
 * number back through ItemType.values(), so both rely on the same enum order. Key and button rows
 * receive the one DeveloperCallback given to the constructor, while header and divider rows need
 * no callback.
 */
package app.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.adapter2.ButtonViewHolder
import app.adapter2.EmptyViewHolder
import app.adapter2.KeyValueViewHolder
import app.adapter2.TitleViewHolder
import app.adapter3.ListAdapter
import app.menu.MenuItem2
import app.menu.MenuItem2.ItemType
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout

class DeveloperInfoAdapter(private val callback: DeveloperCallback) :
    ListAdapter<MenuItem2, ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type.ordinal
    }

    /**
     * Positions past the end bind nothing. Each as? cast skips binding when the holder is of
     * another class than the item expects. Divider rows carry no data to bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items.getOrNull(position) ?: return
        when (item) {
            is MenuItem2.HeaderItem -> (holder as? TitleViewHolder)?.bind(item)
            is MenuItem2.KeyItem -> (holder as? KeyValueViewHolder)?.bind(item, callback)
            is MenuItem2.ButtonItem -> (holder as? ButtonViewHolder)?.bind(item, callback)
            is MenuItem2.DividerItem -> Unit
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (MenuItem2.ItemType.values()[viewType]) {
            ItemType.HEADER -> TitleViewHolder(parent.inflateLayout(R.layout.item_dev_header))
            ItemType.KEY -> KeyValueViewHolder(parent.inflateLayout(R.layout.item_dev_key))
            ItemType.BUTTON -> ButtonViewHolder(parent.inflateLayout(R.layout.item_dev_button))
            ItemType.DIVIDER -> EmptyViewHolder(parent.inflateLayout(R.layout.item_dev_divider))
        }
    }

    /**
     * A single implementation covers the callbacks of both KeyValueViewHolder and ButtonViewHolder
     * rows.
     */
    interface DeveloperCallback : KeyValueViewHolder.KeyValueCallback,
        ButtonViewHolder.ButtonCallback
}
