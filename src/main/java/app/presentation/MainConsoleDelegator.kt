/*
 * Handles chat and control messages from a remote console. Incoming JSON is parsed by
 * JsonResponseParser. Database writes run on the IO scope from BasePresenter, and broadcasts and
 * callbacks then switch to Dispatchers.Main. The AppSettings cache version, as a string, is the
 * table name used for counting and for filtering new messages.
 */
package app.presentation

import android.util.Log
import app.broadcast.ChatNotifier
import app.json2.JsonResponseParser
import app.remote.RemoteControl
import app.settings.AppSettings
import app.song.ChatMessage
import data.db.NotificationDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import presenter.BasePresenter

// Handles incoming remote messages.
class MainConsoleDelegator(
    private val broadcastRepo: ChatNotifier,
    private val resultConverter: JsonResponseParser,
    private val preferenceRepo: AppSettings,
    private val chatDbRepo: NotificationDao,
    private val tcpRepo: RemoteControl,
) : BasePresenter(), SettingsView {

    override fun setServerUrlListener(onResult: (String) -> Unit) {
        // A count of 1200 is delivered as ":D", and 42 as "42", on the main thread.
        val tableName = preferenceRepo.getCacheVersion().toString()
        getIoScope().launch {
            val count = chatDbRepo.getCount(tableName)
            withContext(Dispatchers.Main) {
                onResult(formatBadgeCount(count))
            }
        }
    }

    override fun showMessage(message: String) {
        // The parsed boolean decides between pairing with lastSyncDate and setting the volume from
        // the cache version.
        if (resultConverter.parseResultBoolean(message)) {
            tcpRepo.pairWithPin(preferenceRepo.lastSyncDate)
        } else {
            tcpRepo.setVolume(preferenceRepo.getCacheVersion())
        }
    }

    @Throws(JSONException::class)
    override fun parseJson(message: String) {
        Log.i(tag, "onMessageSendMessage: $message")
        // A null parse result does nothing; JSONException propagates to the caller.
        val result = resultConverter.parseChatMessage(message)
        result?.let {
            getIoScope().launch {
                // The broadcast runs only after setRead returns inside the same coroutine.
                chatDbRepo.setRead(it, true)
                withContext(Dispatchers.Main) {
                    broadcastRepo.broadcastSent(it)
                }
            }
        }
    }

    @Throws(JSONException::class)
    override fun fetchSettings(message: String, func: (ChatMessage) -> Unit) {
        Log.i(tag, "onMessageNewMessage: $message")
        val result = resultConverter.parseChatMessage(message)
        result?.let {
            val currentTable = preferenceRepo.getCacheVersion().toString()
            // Messages addressed to another table are dropped.
            if (it.tableTo != currentTable) {
                return
            }

            val lastSeen = preferenceRepo.lastUpdate
            // Only strictly newer messages pass: with lastUpdate 100, time 100 is dropped and 101
            // is kept.
            if (lastSeen >= it.time) {
                return
            }

            getIoScope().launch {
                // Stored as unread, then broadcast, removed from the remote side, and handed to
                // func, in that order.
                chatDbRepo.setRead(it, false)
                withContext(Dispatchers.Main) {
                    broadcastRepo.broadcastReceived(it)
                    tcpRepo.removeItem(it)
                    func(it)
                }
            }
        }
    }

    companion object {
        // Formats badge count with an emoji fallback for large counts.
        fun formatBadgeCount(count: Int): String {
            return if (count > 999) ":D" else count.toString()
        }
        private val tag = MainConsoleDelegator::class.java.simpleName
    }
}
