package app.presenter.view2

/**
 * BaseActivity calls init from onCreate, after saved state has been restored.
 */
interface BasicView : BaseView {

    /**
     * Called when the view becomes ready to start initialization.
     */
    fun init()
}
