/*
 * View contract for a chat screen that also takes item clicks and chat receiver callbacks, plus
 * open and close events.
 */
package app.presenter.view2

import app.chatadapter.ChatItemAdapter
import evolution.studio.evoclubuserseries.presentation.receiver.ChatReceiver

interface ChatView :
    BaseView,
    ChatItemAdapter.ItemClickListener,
    ChatReceiver.Callback {

    fun onChatOpened()

    fun onChatClosed()
}
