package contract

import app.presenter.view2.BaseView

/**
 * ConnectFragment's presenter (app.connect.ConnectConsolePresenter): the UDP search for consoles.
 */
interface ConnectConsoleContract : BaseView {
    fun onStart()
}
