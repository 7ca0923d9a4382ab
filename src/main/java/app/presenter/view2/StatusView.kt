/*
 * Standalone contract, not a BaseView, to show and hide a status indicator.
 */
package app.presenter.view2

interface StatusView {

    fun showStatus()

    fun hideStatus()
}
