/*
 * Extends the shared song row with a history count line. The count is colored through the parent's
 * sort-type hook and hidden when there is nothing to show.
 */
package app.ui.song

import android.view.View
import android.widget.TextView
import app.song.SongWithOrder
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

class HistoryTimeViewHolder(view: View) : SongItemViewHolder(view) {

    private val timeText: TextView = itemView.findViewById(R.id.textTime)

    override fun setSortType(sortType: SortOrder) {
        super.setSortType(sortType)
        // Under POPULAR sorting the count uses defaultColor. Every other sort order uses
        // secondaryColor.
        timeText.setTextColor(if (sortType == SortOrder.POPULAR) defaultColor else secondaryColor)
    }

    fun bindHistory(songHistory: SongWithOrder) {
        val count = songHistory.songOrder.songCount

        // Zero or negative counts hide the line with GONE, so it takes no space. For example, 3
        // shows the "history_count" plural for three.
        if (count > 0) {
            timeText.visibility = View.VISIBLE

            val res = itemView.context.resources
            timeText.text = res.getQuantityString(R.plurals.history_count, count, count)
        } else
            timeText.visibility = View.GONE
    }
}
