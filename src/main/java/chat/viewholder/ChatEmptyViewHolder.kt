package chat.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * This holder binds no data. It only shows its inflated layout.
 */
class ChatEmptyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
}
