package chat.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chatadapter.ChatItemAdapter
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.findItemView
import evolution.studio.evoclubuserseries.application.utils.getColorCompat
import evolution.studio.evoclubuserseries.application.utils.getDrawableCompat
import evolution.studio.evoclubuserseries.data.model.`object`.ListItem

class ChatTableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tableContainer: ViewGroup = findItemView(R.id.chat_table_container)
    private val tableText: TextView = findItemView(R.id.chat_table_text)
    private val unreadContainer: ViewGroup = findItemView(R.id.chat_unread_container)
    private val unreadText: TextView = findItemView(R.id.chat_unread_text)

    private fun updateUnread(item: ListItem.TableItem, tableFrom: String, tableTo: String) {
        // A table equal to either the current (from) or the selected (to) table never shows an
        // unread badge.
        val isOutgoing = item.number == tableFrom || item.number == tableTo
        val isUnreadVisible = !isOutgoing && item.visible && item.count != 0

        unreadContainer.visibility = if (isUnreadVisible) View.VISIBLE else View.GONE
        // Counts above 99 show a fixed label instead of the number, so 100 and 5000 look the same.
        unreadText.text = if (item.count > 99) ":D" else item.count.toString()
    }

    fun bind(item: ListItem.TableItem, tableFrom: String, tableTo: String, callback: ChatItemAdapter.ItemClickListener) {
        // Branch order matters: the current table wins over the selected one if both names match,
        // and visibility only decides for the remaining tables.
        val containerBackground = when {
            item.number == tableFrom -> R.drawable.bg_chat_table_current
            item.number == tableTo -> R.drawable.bg_chat_table_selected
            item.visible -> R.drawable.bg_chat_table
            else -> R.drawable.bg_chat_table_disabled
        }

        tableContainer.background = itemView.context.getDrawableCompat(containerBackground)

        val textColor = when {
            item.number == tableFrom -> R.color.chat_table_current
            item.number == tableTo -> R.color.chat_table_text_selected
            item.visible -> R.color.chat_table_selected
            else -> R.color.chat_table_text_disabled
        }

        tableText.setTextColor(itemView.context.getColorCompat(textColor))
        tableText.text = item.number

        updateUnread(item, tableFrom, tableTo)

        // Only visible tables other than the current and selected ones react to taps. The listener
        // is cleared otherwise, because a recycled holder would keep the previous item's click.
        val isClickable = item.visible && item.number != tableFrom && item.number != tableTo

        if (isClickable) {
            tableContainer.setOnClickListener { callback.onItemClicked(item.number) }
        } else {
            tableContainer.setOnClickListener(null)
        }
    }

    companion object

}
