/*
 * View contract for a screen that shows a single text message.
 */
package app.presenter.view2

interface MessageView : BaseView {
    fun showMessage(text: String)
}
