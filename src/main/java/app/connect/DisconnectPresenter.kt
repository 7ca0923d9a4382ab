/*
 * Ends a console session by clearing the repository's isPlaying flag and resetting the stored
 * cache size, which ConnectPresenter.selectTable sets to the chosen table index.
 */
package app.connect

import app.remote.RemoteControl
import app.settings.AppSettings
import contract.DisconnectContract
import presenter.BasePresenter

/**
 * Disconnect implementation.
 */
class DisconnectPresenter(
    private val preferenceRepo: AppSettings,
    private val tcpRepo: RemoteControl,
) : BasePresenter(), DisconnectContract {

    override fun onDisconnect() {
        tcpRepo.isPlaying = false
        preferenceRepo.setCacheSize(0)
    }

}
