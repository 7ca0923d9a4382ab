/*
 * Auth-aware view that attaches to and detaches from an Observable.
 */
package app.presenter.view

import app.auth.AuthCallback
import app.state2.Observable

interface ItemsView : AuthCallback {
    fun attach(observable: Observable)
    fun detach()
}
