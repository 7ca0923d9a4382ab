/*
 * Shows a work-hours row with two side-by-side blocks, filling the first from the item's title and
 * the second from its company, and hiding whichever value is null. Each bind sets visibility and
 * inner margins together, so a recycled view never keeps spacing from an earlier item.
 */
package app.club.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.setMarginsPartial
import model.item.SectionItem

class ClubItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val restaurantContainer: ViewGroup =
        itemView.findViewById(R.id.club_restaurant_container)
    private val karaokeContainer: ViewGroup =
        itemView.findViewById(R.id.club_karaoke_container)
    private val restaurantTimeText: TextView =
        itemView.findViewById(R.id.club_restaurant_time_text)
    private val karaokeTimeText: TextView =
        itemView.findViewById(R.id.club_karaoke_time_text)

    // Spacing between the two containers is only needed when the other one is shown
    private fun spacingFor(otherHidden: Boolean): Int {
        // The result is in pixels, so the 6dp dimension becomes 12 px on a screen with density 2;
        // a hidden neighbour gets 0.
        return if (otherHidden) {
            0
        } else {
            itemView.context.resources.getDimensionPixelSize(R.dimen.space_6dp)
        }
    }

    fun bind(item: SectionItem.WorkSection) {
        val restaurantHidden = item.title == null
        val karaokeHidden = item.company == null

        restaurantContainer.visibility = if (restaurantHidden) View.GONE else View.VISIBLE
        karaokeContainer.visibility = if (karaokeHidden) View.GONE else View.VISIBLE

        // Each container only gets a margin on the side that faces the other one. With both shown
        // there is one gap on each side of the split, and a lone container sits flush.
        restaurantContainer.setMarginsPartial(right = spacingFor(karaokeHidden))
        karaokeContainer.setMarginsPartial(left = spacingFor(restaurantHidden))

        restaurantTimeText.text = item.title
        karaokeTimeText.text = item.company
    }
}
