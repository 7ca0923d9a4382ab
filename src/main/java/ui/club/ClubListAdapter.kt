/*
 * Shows ShopDetailItem entries as a list, inflating item_club into a ClubPhotoViewHolder for each
 * row and binding the item, whether it is the final row, and the shared photo action listener.
 */
package ui.club

import android.view.ViewGroup
import app.adapter3.ListAdapter
import app.club.ui.ClubPhotoViewHolder
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout
import model.item.ShopDetailItem

class ClubListAdapter(
    private val callback: ClubPhotoViewHolder.PhotoActionListener
) : ListAdapter<ShopDetailItem, ClubPhotoViewHolder>() {

    override fun onBindViewHolder(holder: ClubPhotoViewHolder, position: Int) {
        // A position outside the current items leaves the holder unbound instead of throwing.
        val club = items.getOrNull(position) ?: return
        // The last item is bound without a trailing divider
        holder.bind(club, position == items.lastIndex, callback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClubPhotoViewHolder {
        return ClubPhotoViewHolder(parent.inflateLayout(R.layout.item_club))
    }

    override fun getItemCount(): Int = items.size
}
