package app.presenter.view2

/**
 * BaseScreenFragment calls release from onDestroyView on the presenter it was bound with.
 */
interface BaseView {

    /**
     * Called when the view is going to be destroyed.
     */
    fun release()
}
