/*
 * BaseView extension adding refresh, toast, close and no-network display operations.
 */
package app.view

import app.presenter.view2.BaseView

interface ContentPresenter : BaseView {
    fun refresh()

    fun showToast(message: String)

    fun close()

    fun showNoNetwork()
}
