package contract

import app.presenter.view2.BaseView
import app.song.Console

/**
 * ConnectActivity's presenter (app.connect.ConnectPresenter): joining a console and a table by TCP.
 */
interface ConnectContract : BaseView {
    fun onDestroy()
    fun isAutoConnect(): Boolean
    fun sendConsoleConnect(console: Console)
    fun sendPin(pin: String)
    fun selectTable(index: Int)
    fun retryConnection()
}
