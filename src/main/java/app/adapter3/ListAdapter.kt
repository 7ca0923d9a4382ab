/*
 * Adapter base that keeps its items in one mutable list; setItems empties and refills that same
 * list in place and does not notify RecyclerView.
 */
package app.adapter3

import androidx.recyclerview.widget.RecyclerView

abstract class ListAdapter<E, VH : RecyclerView.ViewHolder> :
    ReleasingAdapter<VH>() {

    @JvmField
    protected val items: MutableList<E> = mutableListOf()

    fun getItems(): MutableList<E> = items

    fun setItems(itemList: List<E>): ListAdapter<E, VH> {
        getItems().clear()
        getItems().addAll(itemList)
        return this
    }
}
