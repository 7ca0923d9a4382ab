/*
 * Supplies the two presenters a ConnectActivity works with: one that reloads stored settings,
 * exposed as BasicView, and one that runs the connection, exposed as ConnectContract. Each call
 * constructs a new object.
 */
package app.di2

import app.connect.ConnectPresenter
import app.json2.JsonResponseParser
import app.presenter.view2.BasicView
import app.remote.RemoteControl
import app.settings.AppSettings
import contract.ConnectContract
import data.db.NotificationDao
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.ConnectActivity
import presenter.ReloadPreferencePresenter

class ConnectModule {
    fun provideConnectPresenter(activity: ConnectActivity,
                                preferenceRepo: AppSettings) : BasicView {
        return ReloadPreferencePresenter(activity, preferenceRepo)
    }

    fun provideTcpConnectPresenter(activity: ConnectActivity,
                                preferenceRepo: AppSettings,
                                chatDbRepo: NotificationDao,
                                tcpRepo: RemoteControl,
                                tcpResultConverter: JsonResponseParser) : ConnectContract {
        // Arguments go through in declaration order, and callers see only the ConnectContract
        // interface, not ConnectPresenter itself.
        return ConnectPresenter(activity, preferenceRepo, chatDbRepo, tcpRepo, tcpResultConverter)
    }
}
