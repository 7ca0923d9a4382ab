/*
 * Fills four text views from an OtherSection: content, description, title and note go to the
 * kitchen, hookah, credit and parking views in that order. Each null value shows the club_no_data
 * string instead.
 */
package app.club.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import evolution.studio.evoclubuserseries.R
import model.item.SectionItem

class OtherServicesViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val artistTextView: TextView = view.findViewById(R.id.club_other_kitchen_text)

    private val songTextView: TextView = view.findViewById(R.id.club_other_hookah_text)

    private val albumTextView: TextView = view.findViewById(R.id.club_other_credit_text)

    private val noteTextView: TextView = view.findViewById(R.id.club_other_parking_text)

    fun bind(item: SectionItem.OtherSection) {
        val noDataString = itemView.context.getString(R.string.club_no_data)

        artistTextView.text = item.content ?: noDataString
        songTextView.text = item.description ?: noDataString
        albumTextView.text = item.title ?: noDataString
        noteTextView.text = item.note ?: noDataString
    }

}
