package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login

import android.content.Context
import android.view.ViewGroup
import app.auth.AuthCallback
import app.state2.Observable
import evolution.studio.evoclubuserseries.application.utils.DialogHelper
import io.reactivex.disposables.CompositeDisposable
import loading.LoadingController

/**
 * An account screen. showLoading holds user input app-wide while the screen waits for a reply or
 * leaves, hideLoading gives it back; rootLayout is the screen's root container.
 */
interface LoadingScreen {
    val rootLayout: ViewGroup?

    fun showLoading() = LoadingController.instance.setLoading(false)

    fun hideLoading() = LoadingController.instance.setLoading(true)
}

/**
 * Shows a failed request's state: Idle (no connection) as the no-internet dialog, any other as
 * the authentication error dialog, whose closing the view is told of.
 */
fun <V> CompositeDisposable.handleError(error: Observable, view: V) where V : Context, V : AuthCallback {
    if (error == Observable.State.Idle) {
        DialogHelper.showNoInternetError(view)
    } else {
        DialogHelper.showFirstRunAuthError(view, view)
    }
}
