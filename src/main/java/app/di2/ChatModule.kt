/*
 * Builds the chat screen's presenter from a ChatFragment, app settings, notification storage and
 * the remote-control link; nothing is cached, so each caller gets its own instance.
 */
package app.di2

import app.catalog.ChatFragment
import app.presenter.view2.ChatView
import app.remote.RemoteControl
import app.settings.AppSettings
import data.db.NotificationDao
import presenter.ChatPresenter

class ChatModule {
    /**
     * Returns a new ChatPresenter on each call.
     */
    fun provideChatPresenter(fragment: ChatFragment,
                             preferenceRepo: AppSettings,
                             chatDbRepo: NotificationDao,
                             tcpRepo: RemoteControl) : ChatPresenter {
        return ChatPresenter(fragment, preferenceRepo, chatDbRepo, tcpRepo)
    }
}
