package ui.club

import android.view.ViewGroup
import base.BaseAdapter
import clubholder.ClubViewHolder
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflate
import model.Club

class ClubListAdapter(
    private val callback: ClubViewHolder.Callback
) : BaseAdapter<Club, ClubViewHolder>() {

    override fun onBindViewHolder(holder: ClubViewHolder, position: Int) {
        // A position outside the list binds nothing instead of throwing, so a stale position
        // leaves the holder as it was.
        val club = items.getOrNull(position) ?: return
        // The last item is bound without a trailing divider
        holder.bind(club, position == items.lastIndex, callback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClubViewHolder {
        return ClubViewHolder(parent.inflate(R.layout.item_club))
    }

    override fun getItemCount(): Int = items.size
}
