/*
 * Turns broadcast intents into calls on a Callback. onReceive reads the NAME_COMMAND string extra
 * and routes each of the five known commands to one callback method. For the send and receive
 * commands it first parses a ChatMessage from the intent.
 */
package evolution.studio.evoclubuserseries.presentation.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.song.ChatMessage

class ChatReceiver : BroadcastReceiver() {

    private var callback: Callback? = null

    interface Callback {
        fun onMessageReceived(message: ChatMessage)
        fun onChatUpdated()
        fun onMessageSent(message: ChatMessage)
        fun onConsoleError()
        fun onConsoleConnect()
    }

    companion object {
        /**
         * Only this factory sets callback. An instance built any other way has a null callback and
         * ignores every broadcast.
         */
        fun create(callback: Callback): BroadcastReceiver {
            return ChatReceiver().apply {
                this.callback = callback
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val packagedCommand = intent?.getStringExtra("NAME_COMMAND") ?: return

        when (packagedCommand) {
            "COMMAND_CHAT_UPDATE_CHAT" -> {
                callback?.onChatUpdated()
            }

            "COMMAND_CHAT_SEND_MESSAGE" -> {
                // A null parse result drops the broadcast without notifying the callback.
                val message = ChatMessage.fromIntent(intent) ?: return
                callback?.onMessageSent(message)
            }

            "COMMAND_CHAT_RECEIVE_MESSAGE" -> {
                val message = ChatMessage.fromIntent(intent) ?: return
                callback?.onMessageReceived(message)
            }

            "COMMAND_CHAT_CONSOLE_ERROR" -> {
                callback?.onConsoleError()
            }

            "COMMAND_CHAT_CONSOLE_CONNECT" -> {
                callback?.onConsoleConnect()
            }
        }
    }
}
