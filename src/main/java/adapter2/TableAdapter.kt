/*
 * Shows Int values as table buttons and keeps one selected value. Each row is bound with its
 * value, whether it is selected, and whether its position is below threshold. A click on an
 * enabled view stores that value, reports it to the callback, and then redraws the new and the
 * previous row.
 */
package adapter2

import android.view.ViewGroup
import app.adapter3.ListAdapter
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout
import holders.TableButtonViewHolder
import listener.CollectionClickListener

/**
 * threshold decides the holder's third bind argument. For example, threshold 3 gives true for
 * positions 0, 1 and 2 and false from 3 on.
 */
class TableAdapter(
        private val threshold: Int,
        private val callback: CollectionClickListener<Int>
) : ListAdapter<Int, TableButtonViewHolder>() {
    /**
     * Stored by value, so duplicate values all draw as selected, and indexOf finds only the first
     * of them.
     */
    private var selectedValue: Int? = null

    override fun onBindViewHolder(holder: TableButtonViewHolder, position: Int) {
        val item = items.getOrNull(position)
                ?: return
        val selected = selectedValue != null && selectedValue == item
        holder.bind(item, selected, position < threshold) { view ->
            if (!view.isEnabled) return@bind
            val selectVal = selectedValue
            // Looked up before selectedValue is replaced, while the old value is still known.
            val prevPos = selectVal?.let { items.indexOf(it) }
            selectedValue = item
            // The callback runs before the new and old positions are redrawn.
            callback.onItemClick(item)
            notifyItemChanged(position)
            prevPos?.let { notifyItemChanged(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TableButtonViewHolder =
            parent.inflateLayout(R.layout.item_table).let { TableButtonViewHolder(it) }

    override fun getItemCount() = items.size
}
