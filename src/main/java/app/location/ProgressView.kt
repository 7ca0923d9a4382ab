/*
 * View contract that receives an integer progress value.
 */
package app.location

import app.presenter.view2.BaseView

interface ProgressView : BaseView {
    fun setProgress(progress: Int)
}
