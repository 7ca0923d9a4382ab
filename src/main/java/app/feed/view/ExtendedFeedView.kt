package app.feed.view

import app.auth.AuthCallback

/**
 * Implementers also receive AuthCallback events next to these loading states.
 */
interface ExtendedFeedView : AuthCallback {
    fun showLoading()
    fun setLoadingState(isLoading: Boolean)
    fun showRetry()
    fun hideRetry()
    fun setBusy(busy: Boolean)
    fun showNoData()
}
