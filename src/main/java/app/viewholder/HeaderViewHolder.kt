/*
 * Caches the header TextView once at construction and sets its text from a string resource id on
 * each bind, with no click handling.
 */
package app.viewholder

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import evolution.studio.evoclubuserseries.R

class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    
    private val headerText: TextView = itemView.findViewById(R.id.header_text)
    
    fun bindTitle(@StringRes titleRes: Int) {
        headerText.setText(titleRes)
    }
}
