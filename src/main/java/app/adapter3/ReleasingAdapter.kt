/*
 * Adapter base that calls unbind on each recycled holder implementing Unbindable, and offers
 * refresh as a full notifyDataSetChanged.
 */
package app.adapter3

import androidx.recyclerview.widget.RecyclerView
import app.ui.song.Unbindable

abstract class ReleasingAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    override fun onViewRecycled(holder: VH) {
        super.onViewRecycled(holder)
        val unbindable = holder as? Unbindable
        unbindable?.unbind()
    }

    fun refresh() = notifyDataSetChanged()
}
