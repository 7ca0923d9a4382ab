/*
 * View contract that receives an integer index to display.
 */
package app.location

import app.presenter.view2.BaseView

interface IndexView : BaseView {
    fun setIndex(index: Int)
}
