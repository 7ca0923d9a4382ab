/*
 * Auth-aware screen contract for progress, empty, error and retry states, refresh indicator,
 * enabled state, clearing content and attaching an Observable.
 */
package app.presenter.view

import app.auth.AuthCallback
import app.state2.Observable

interface ScreenView : AuthCallback {
    fun showProgress()
    fun hideProgress()
    fun showEmpty()
    fun setRefreshing(refreshing: Boolean)
    fun attach(observable: Observable)
    fun showError()
    fun setEnabled(enabled: Boolean)
    fun showRetry()
    fun clearContent()
}
