/*
 * Builds a DisconnectPresenter from settings and the remote-control link, returned as
 * DisconnectContract; unlike the screen providers, it takes no fragment or activity.
 */
package app.di2

import app.connect.DisconnectPresenter
import app.remote.RemoteControl
import app.settings.AppSettings
import contract.DisconnectContract

class TcpModule {
    fun provideTcpPresenter(preferenceRepo: AppSettings,
                                tcpRepo: RemoteControl) : DisconnectContract {
        return DisconnectPresenter(preferenceRepo, tcpRepo)
    }
}
