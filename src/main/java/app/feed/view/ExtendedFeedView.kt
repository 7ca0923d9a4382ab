package app.feed.view

import app.auth.AuthCallback
import loading.LoadingController

/**
 * Implementers also receive AuthCallback events next to these loading states.
 */
interface ExtendedFeedView : AuthCallback {
    /** Gives user input back once the screen is ready. */
    fun showProgress() = LoadingController.getInstance().setEnabled(true)
    /** Holds user input while the screen is left. */
    fun hideProgress() = LoadingController.getInstance().setEnabled(false)
    fun showLoading()
    fun setLoadingState(isLoading: Boolean)
    fun showRetry()
    fun hideRetry()
    fun setBusy(busy: Boolean)
    fun showNoData()
}
