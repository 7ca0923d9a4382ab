/*
 * View contract whose one addition is a refresh request.
 */
package app.itemlist

import app.presenter.view2.BaseView

interface RefreshView : BaseView {

    fun refresh()
}
