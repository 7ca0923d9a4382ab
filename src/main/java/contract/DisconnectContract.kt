package contract

import app.presenter.view2.BaseView

/**
 * TableFragment's presenter (app.connect.DisconnectPresenter): leaving the current table.
 */
interface DisconnectContract : BaseView {
    fun onDisconnect()
}
