/*
 * Auth-aware view contract with attach and detach on an Observable.
 */
package app.presenter.view

import app.auth.AuthCallback
import app.state2.Observable

interface LoadableView : AuthCallback {
    fun attach(observable: Observable)
    fun detach()
}
