package app.presenter.view2

import app.song.ChatMessage
import evolution.studio.evoclubuserseries.data.model.`object`.ListItem

/**
 * The chat screen (ChatFragment) as its presenter, presenter.ChatPresenter, drives it.
 */
interface ChatScreenView {
    fun showRetry()
    fun showProgress()
    fun showContent()
    fun isRetryVisible(): Boolean
    fun scrollMessages(smooth: Boolean)
    fun clearInput()
    fun getMessageText(): String?
    fun hideKeyboard()
    /** Hands the message to the console (PLACE_CONSOLE broadcast). */
    fun sendMessage(item: ChatMessage)
    fun addMessage(item: ChatMessage)
    fun setMessages(list: List<ChatMessage>, tableFrom: String)
    /** The partner list of the right drawer; the pair holds its two section labels. */
    fun setTableMessages(list: List<ListItem>, tablePair: Pair<String, String>)
    /** The unread count for the main screen's drawer badge. */
    fun sendChatCount(count: String)
    fun setUnreadVisible(visible: Boolean)
    fun setTableTitle(tableTo: String)
    fun resetTitle()
    fun setChatSelectVisible(visible: Boolean)
    fun setDrawerLocked(isLocked: Boolean)
    fun closeDrawer()
}
