/*
 * Fills a location row from an AddressSection. The location line is always set and clickable,
 * while the metro and district lines below it appear only when their values exist. Clicks go back
 * through OnLocationClickListener with the section's PlaceItem, and unbind drops that click
 * handler before the holder is reused.
 */
package app.club.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.song.Unbindable
import app.club.ui.ClubLocationViewHolder.OnLocationClickListener
import evolution.studio.evoclubuserseries.R
import model.item.PlaceItem
import model.item.SectionItem

class ClubLocationViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {

    private val locationTextView: TextView = view.findViewById(R.id.club_location_text)

    private val metroTextView: TextView = view.findViewById(R.id.club_metro_text)

    private val districtTextView: TextView = view.findViewById(R.id.club_district_text)

    private val locationInfoContainer: View = view.findViewById(R.id.club_location_info_container)

    private val metroContainer: View = view.findViewById(R.id.club_metro_container)

    private val districtContainer: View = view.findViewById(R.id.club_district_container)

    fun bind(item: SectionItem.AddressSection, callback: OnLocationClickListener) {
        locationTextView.text = item.placeItem.location
        locationTextView.setOnClickListener { callback.onLocationClick(item.placeItem) }

        // With both values null the whole block is hidden, and the inner views keep whatever a
        // previous bind left in them.
        if (item.address == null && item.description == null) {
            locationInfoContainer.visibility = View.GONE
            return
        }
        locationInfoContainer.visibility = View.VISIBLE

        // The metro line shows address and the district line shows description, and each is hidden
        // when its own value is null.
        metroContainer.visibility = if (item.address == null) View.GONE else View.VISIBLE
        metroTextView.text = item.address

        districtContainer.visibility = if (item.description == null) View.GONE else View.VISIBLE
        districtTextView.text = item.description
    }

    override fun unbind() {
        locationTextView.setOnClickListener(null)
    }

    interface OnLocationClickListener {
        fun onLocationClick(placeItem: PlaceItem)
    }

}
