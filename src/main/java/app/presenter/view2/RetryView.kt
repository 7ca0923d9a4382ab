/*
 * View contract adding only a retry callback to the BaseView release hook.
 */
package app.presenter.view2

interface RetryView : BaseView {

    fun onRetry2()
}
