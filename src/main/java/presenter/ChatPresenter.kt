package presenter

import app.presentation.MainConsoleDelegator
import app.presenter.view2.ChatScreenView
import app.presenter.view2.ChatView
import app.remote.RemoteControl
import app.settings.AppSettings
import app.song.ChatMessage
import data.db.NotificationDao
import evolution.studio.evoclubuserseries.data.model.`object`.ListItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The chat with another table or the sound engineer. Messages are kept in the chat table by
 * MainConsoleDelegator; sending goes out through the screen's PLACE_CONSOLE broadcast.
 */
class ChatPresenter(
    private val callback: ChatScreenView,
    private val preferenceRepo: AppSettings,
    private val chatDbRepo: NotificationDao,
    private val tcpRepo: RemoteControl,
) : BasePresenter(), ChatView {

    /**
     * The partner: a table number or the sound engineer's tag. Empty until one is picked.
     */
    private var tableTo = ""
    private var isOpened = false

    // This guest's table, as the connect screen stored it; 0 means no table.
    private fun tableFrom() = preferenceRepo.getCacheVersion().toString()

    override fun onChatOpened() {
        isOpened = true
        onChatUpdated()
    }

    override fun onChatClosed() {
        isOpened = false
    }

    fun stop() = onChatClosed()

    /**
     * Sends the entered text to the partner; nothing is sent without text or partner.
     */
    fun onRetry() {
        val text = callback.getMessageText()
        if (text.isNullOrEmpty() || tableTo.isEmpty()) return
        callback.sendMessage(ChatMessage(tableFrom(), tableTo, text))
        callback.clearInput()
    }

    override fun onChatUpdated() {
        isOpened = true
        if (!tcpRepo.isConnected || preferenceRepo.getCacheVersion() == 0) {
            onConsoleError()
            return
        }
        callback.setChatSelectVisible(true)
        // The partner last chosen (the sound engineer by default), until a table is picked here.
        if (tableTo.isEmpty()) tableTo = preferenceRepo.getDisplayName()
        callback.setTableTitle(tableTo)
        callback.showProgress()
        loadTables()
        loadMessages()
    }

    override fun onItemClicked(codeName: String) {
        tableTo = codeName
        callback.closeDrawer()
        callback.setTableTitle(codeName)
        loadTables()
        loadMessages()
    }

    override fun onMessageReceived(message: ChatMessage) {
        if (isOpened && message.tableFrom == tableTo) {
            callback.addMessage(message)
            callback.scrollMessages(true)
            getIoScope().launch { chatDbRepo.clearNotifications(Pair(tableTo, tableFrom())) }
        }
        loadTables()
    }

    override fun onMessageSent(message: ChatMessage) {
        if (message.tableTo != tableTo) return
        callback.addMessage(message)
        callback.scrollMessages(true)
    }

    override fun onConsoleError() {
        callback.setChatSelectVisible(false)
        callback.resetTitle()
        callback.showRetry()
    }

    override fun onConsoleConnect() {
        if (callback.isRetryVisible()) onChatUpdated()
    }

    private fun loadMessages() {
        val from = tableFrom()
        val to = tableTo
        getIoScope().launch {
            // Opening a conversation marks the partner's messages as read.
            chatDbRepo.clearNotifications(Pair(to, from))
            val messages = chatDbRepo.getNotifications(Pair(from, to))
            withContext(Dispatchers.Main) {
                callback.setMessages(messages, from)
                callback.showContent()
                callback.scrollMessages(false)
            }
        }
    }

    /**
     * The partner list: the sound engineer, then every table of the console (24 when the console
     * never sent its count), each with its unread count.
     */
    private fun loadTables() {
        val from = tableFrom()
        val to = tableTo
        val tableCount = preferenceRepo.volume.takeIf { it > 0 } ?: 24
        getIoScope().launch {
            val soundman = ListItem.SoundmanItem()
            soundman.level = chatDbRepo.getUnreadCount(Pair(soundman.tag, from))
            val items = mutableListOf<ListItem>(ListItem.TitleItem, soundman, ListItem.TitleItem)
            for (table in 1..tableCount) {
                val number = table.toString()
                items.add(ListItem.TableItem(number, number != from, chatDbRepo.getUnreadCount(Pair(number, from))))
            }
            val unread = chatDbRepo.getCount(from)
            withContext(Dispatchers.Main) {
                callback.setTableMessages(items, Pair(from, to))
                callback.sendChatCount(MainConsoleDelegator.formatBadgeCount(unread))
                callback.setUnreadVisible(unread > 0)
            }
        }
    }
}
