/*
 * Shows a ReviewHeaderSection's count as plain text, so a count of 12 becomes "12" with no other
 * formatting.
 */
package app.club.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import evolution.studio.evoclubuserseries.R
import model.item.SectionItem

class ReviewCountViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val reviewCountTextView: TextView = view.findViewById(R.id.club_review_header_count_text)

    fun bind(item: SectionItem.ReviewHeaderSection) {
        reviewCountTextView.text = item.count.toString()
    }

}
