package app.ui.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow

class YearViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val yearText: TextView = itemView.findViewById(R.id.year_text)

    fun bind(item: ListRow.HeaderRow) {
        // item.text fills the placeholder in update_year, so that string must take one argument.
        val year = itemView.context.resources.getString(R.string.update_year, item.text)
        yearText.text = year
    }
}
