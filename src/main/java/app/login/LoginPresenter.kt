/*
 * Declares the login screen's calls: e-mail and password sign-in, sign-in through a provider
 * started from an Activity, passing on a received AuthToken, and passing on activity results.
 */
package app.login

import android.app.Activity
import android.content.Intent
import app.presenter.view2.BaseView
import app.selection.AuthToken

/**
 * What the login screen asks of its presenter.
 */
interface LoginPresenter : BaseView {
    fun showLoginOptions()
    fun signInWithCredentials(email: String, password: String)
    fun signInWithProvider(activity: Activity)
    fun signInWithOtherProvider(activity: Activity)
    fun onTokenReceived(token: AuthToken)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
