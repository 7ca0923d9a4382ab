package app.broadcast

import android.content.Context
import android.content.Intent

import app.song.ChatMessage

class ChatBroadcaster(
    private val context: Context
) : ChatNotifier {

    override fun broadcastReceived(item: ChatMessage) {
        // Both directions share the PLACE_CHAT action; receivers tell them apart by the
        // NAME_COMMAND extra. The message goes to this app's own receivers only.
        context.sendBroadcast(Intent("PLACE_CHAT").apply {
            setPackage(context.packageName)
            putExtra("NAME_COMMAND", "COMMAND_CHAT_RECEIVE_MESSAGE")
            // The message writes its fields into a scratch Intent, whose extras are copied here.
            putExtras(Intent().also { item.writeToIntent(it) })
        })
    }

    override fun broadcastSent(item: ChatMessage) {
        context.sendBroadcast(Intent("PLACE_CHAT").apply {
            setPackage(context.packageName)
            putExtra("NAME_COMMAND", "COMMAND_CHAT_SEND_MESSAGE")
            putExtras(Intent().also { item.writeToIntent(it) })
        })
    }
}
