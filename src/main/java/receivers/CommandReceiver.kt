/*
 * Dispatches broadcast commands to a single callback, chosen by the string in the NAME_COMMAND
 * extra. Instances built through the companion's build have the callback attached. A receiver
 * created any other way has none and ignores every intent.
 */
package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class CommandReceiver : BroadcastReceiver() {

    private var callback: CommandCallback? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        // Unknown or missing command names are ignored, and the chat count command is dropped when
        // its count extra is absent.
        when (intent?.getStringExtra("NAME_COMMAND")) {
            "COMMAND_MAIN_CHAT_COUNT" -> callback?.onChatCount(intent?.getStringExtra("RECEIVER_CHAT_COUNT") ?: return)
            "COMMAND_MAIN_SYNC_REGISTER" -> callback?.onSyncRegister()
            "COMMAND_MAIN_SYNC_UNREGISTER" -> callback?.onSyncUnregister()
            "COMMAND_MAIN_NOTIFY_PROFILE" -> callback?.onNotifyProfile()
        }
    }

    interface CommandCallback {
        fun onSyncRegister()
        fun onSyncUnregister()
        fun onChatCount(chatCount: String)
        fun onNotifyProfile()
    }

    companion object CommandReceiverFactory {
        fun build(callback: CommandCallback): BroadcastReceiver {
            return CommandReceiver().apply { this.callback = callback }
        }
    }

}
