package app.adapter2

import android.view.View
import androidx.recyclerview.widget.RecyclerView

// ViewHolder для пустых элементов
class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(
    itemView
)
