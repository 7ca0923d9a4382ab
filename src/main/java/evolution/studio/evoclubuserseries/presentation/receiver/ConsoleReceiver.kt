/*
 * Listens for broadcasts whose NAME_COMMAND extra is COMMAND_CONSOLE_SEND_MESSAGE, parses a
 * ChatMessage from the intent and hands it to the callback set by create.
 */
package evolution.studio.evoclubuserseries.presentation.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.song.ChatMessage

class ConsoleReceiver : BroadcastReceiver() {

    private var callback: Callback? = null

    interface Callback {
        fun onConsoleMessageSent(message: ChatMessage)
    }

    companion object {
        fun create(callback: Callback): BroadcastReceiver {
            return ConsoleReceiver().apply {
                this.callback = callback
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val packagedCommand = intent?.getStringExtra("NAME_COMMAND") ?: return

        // Any other command, a missing extra, or a message that fails to parse ends the call with
        // no callback.
        if (packagedCommand == "COMMAND_CONSOLE_SEND_MESSAGE") {
            val message = ChatMessage.fromIntent(intent) ?: return
            callback?.onConsoleMessageSent(message)
        }
    }
}
