/*
 * Shows a list of year header rows and update item rows, picking the view holder from each row's
 * type. setItems stores the rows together with a SparseIntArray of update info and returns the
 * adapter for chaining. Item rows are bound only once that array is set; headers bind to
 * YearViewHolder, and items bind to UpdateViewHolder with the click listener.
 */
package app.songlist

import android.util.SparseIntArray
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter3.ListAdapter
import listener.CollectionClickListener
import app.ui.holder.UpdateViewHolder
import app.ui.holder.YearViewHolder
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow

class UpdateListAdapter(private val clickListener: CollectionClickListener<ListRow.ItemRow>) :
    ListAdapter<ListRow, RecyclerView.ViewHolder>() {

    private var updateInfo: SparseIntArray? = null

    fun setItems(list: List<ListRow>, updateInfo: SparseIntArray): UpdateListAdapter {
        this.setItems(list)
        this.updateInfo = updateInfo
        return this
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The RowType ordinal serves as the view type, and onCreateViewHolder maps it back through
        // values().
        return this.items[position].type.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull turns an out-of-range position into a no-op rather than an exception.
        val item: ListRow? = this.items.getOrNull<ListRow>(position)
        item?.let {
            // The safe casts skip a holder of the wrong class, and a null updateInfo returns
            // before the item is bound.
            when (it) {
                is ListRow.HeaderRow -> (holder as? YearViewHolder)?.bind(it)
                is ListRow.ItemRow -> (holder as? UpdateViewHolder)?.bind(
                    it,
                    this.updateInfo ?: return,
                    clickListener
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Reverses getItemViewType: viewType is a RowType ordinal, HEADER gets a YearViewHolder
        // and ITEM gets an UpdateViewHolder.
        return when (ListRow.RowType.values()[viewType]) {
            ListRow.RowType.HEADER -> YearViewHolder(parent.inflateLayout(R.layout.item_update_header))
            ListRow.RowType.ITEM -> UpdateViewHolder(parent.inflateLayout(R.layout.item_update))
        }
    }

}
