/*
 * Extends BaseView with a single call that shows a text message.
 */
package app.view.contract

import app.presenter.view2.BaseView

interface MessageView : BaseView {
    fun showMessage(message: String)
}
