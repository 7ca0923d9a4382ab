/*
 * Auth-aware view that toggles empty and content states, shows toasts, resolves string resources
 * and attaches an Observable.
 */
package app.presenter.view

import app.auth.AuthCallback
import app.state2.Observable

interface ResourceView : AuthCallback {
    fun showToast(message: String)
    fun showEmptyState()
    fun hideEmptyState()
    fun showContent()
    fun hideContent()
    fun attach(observable: Observable)
    fun getString(resId: Int): String
}
