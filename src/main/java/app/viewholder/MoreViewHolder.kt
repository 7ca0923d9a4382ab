/*
 * Row with a more button labelled from the search_more string and the hidden count. Its listener
 * is set on bind and removed on unbind.
 */
package app.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.song.Unbindable
import evolution.studio.evoclubuserseries.R

class MoreViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {
    
    private val moreButton: TextView = itemView.findViewById(R.id.more_button)
    
    fun bindMore(hiddenItems: Int, clickListener: View.OnClickListener) {
        // The count is formatted as text first, so 3 is passed as "3".
        moreButton.text = itemView.resources.getString(R.string.search_more, hiddenItems.toString())
        moreButton.setOnClickListener(clickListener)
    }
    
    override fun unbind() {
        moreButton.setOnClickListener(null)
    }
}
