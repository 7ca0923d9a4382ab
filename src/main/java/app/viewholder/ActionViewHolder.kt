/*
 * Holds a single button from the row layout. It lets the adapter set that button's click listener
 * and clears the listener on unbind, so a released row stops reacting.
 */
package app.viewholder

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.ui.song.Unbindable
import evolution.studio.evoclubuserseries.R

class ActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), Unbindable {
    
    private val button: Button = itemView.findViewById(R.id.not_found_reply_button)
    
    fun setClickListener(listener: View.OnClickListener) {
        button.setOnClickListener(listener)
    }
    
    override fun unbind() {
        button.setOnClickListener(null)
    }
}
