/*
 * Standalone contract, not extending BaseView, for a screen that can show an error dialog.
 */
package app.presenter.view2

interface ErrorView {

    fun showErrorDialog()

}
