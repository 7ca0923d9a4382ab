/*
 * Shows chat messages in two bubble layouts, one for messages sent by the current user and one for
 * everyone else. getItemViewType compares each message's tableFrom with currentUserName and
 * returns a MessageSide ordinal, which onCreateViewHolder maps back to a layout. Each bound
 * message also gets the message after it.
 */
package app.chatadapter

import android.view.ViewGroup
import app.adapter3.ListAdapter
import app.song.ChatMessage
import chat.viewholder.ChatMessageViewHolder
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout

class ChatMessageAdapter : ListAdapter<ChatMessage, ChatMessageViewHolder>() {

    private var currentUserName: String = ""

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        val tableItem = items[position]
        // A message counts as the user's own only on an exact string match with the name from
        // setCurrentUserName.
        return if (tableItem.tableFrom == currentUserName) {
            MessageSide.MY
        } else {
            MessageSide.YOUR
        }.ordinal
    }

    override fun onBindViewHolder(holder: ChatMessageViewHolder, position: Int) {
        val message = items.getOrNull(position) ?: return
        // This is null for the last item.
        val followedMessage = items.getOrNull(position + 1)
        holder.bind(message, followedMessage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatMessageViewHolder {
        val side = MessageSide.values()[viewType]
        val layoutId = when (side) {
            MessageSide.MY -> {
                R.layout.item_chat_message_my
            }
            MessageSide.YOUR -> {
                R.layout.item_chat_message_your
            }
        }

        val view = parent.inflateLayout(layoutId)
        return ChatMessageViewHolder(view)
    }

    fun setCurrentUserName(name: String){
        this.currentUserName = name
    }

    enum class MessageSide {
        MY,
        YOUR
    }
}
