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

class ChatSoundmanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val soundmanContainer: ViewGroup = findItemView(R.id.chat_soundman_container)
    private val soundmanText: TextView = findItemView(R.id.chat_soundman_text)
    private val unreadContainer: ViewGroup = findItemView(R.id.chat_unread_container)
    private val unreadText: TextView = findItemView(R.id.chat_unread_text)

    private fun updateUnread(item: ListItem.SoundmanItem, tableTo: String) {
        // The badge is hidden for the selected entry and for a level of 0. Any other level,
        // negative included, shows.
        val isUnreadVisible = item.tag != tableTo && item.level != 0

        unreadContainer.visibility = if (isUnreadVisible) View.VISIBLE else View.GONE
        // Levels above 99 show a fixed label instead of the number.
        unreadText.text = if (item.level > 99) ":D" else item.level.toString()
    }

    fun bind(item: ListItem.SoundmanItem, tableTo: String, callback: ChatItemAdapter.ItemClickListener) {
        // Selection compares the item's tag with tableTo, the same key that is passed to the click
        // callback.
        val containerBackground = if (item.tag == tableTo) {
            R.drawable.bg_chat_soundman_selected
        } else {
            R.drawable.bg_chat_soundman
        }

        soundmanContainer.background = itemView.context.getDrawableCompat(containerBackground)

        val textColor = if (item.tag == tableTo) {
            R.color.chat_table_text_selected
        } else {
            R.color.chat_table_selected
        }

        soundmanText.setTextColor(itemView.context.getColorCompat(textColor))

        updateUnread(item, tableTo)

        // The selected entry takes no taps. Clearing the listener stops a recycled holder from
        // firing for its previous item.
        val isClickable = item.tag != tableTo

        if (isClickable) {
            soundmanContainer.setOnClickListener { callback.onItemClicked(item.tag) }
        } else {
            soundmanContainer.setOnClickListener(null)
        }
    }

    companion object

}
