/*
 * Shows a KaraokeSection in four text views, putting artist and note in the karaoke title and
 * description, and songTitle and album in the cost title and description. Any null value is
 * replaced by the club_no_data string, which is read once per bind.
 */
package app.club.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import evolution.studio.evoclubuserseries.R
import model.item.SectionItem

class KaraokeCostViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val karaokeTitleTextView: TextView = view.findViewById(R.id.club_karaoke_main_text)

    private val karaokeDescriptionTextView: TextView = view.findViewById(R.id.club_karaoke_vip_text)

    private val costTitleTextView: TextView = view.findViewById(R.id.club_cost_main_text)

    private val costDescriptionTextView: TextView = view.findViewById(R.id.club_cost_vip_text)

    fun bind(item: SectionItem.KaraokeSection) {
        val noDataString = itemView.context.getString(R.string.club_no_data)
        karaokeTitleTextView.text = item.artist ?: noDataString
        karaokeDescriptionTextView.text = item.note ?: noDataString
        costTitleTextView.text = item.songTitle ?: noDataString
        costDescriptionTextView.text = item.album ?: noDataString
    }

}
