/*
 * View contract for a screen with three action callbacks plus the release hook.
 */
package app.presenter.view2

interface ActionView : BaseView {

    fun onActionOne()

    fun onActionTwo()

    fun onActionThree()
}
