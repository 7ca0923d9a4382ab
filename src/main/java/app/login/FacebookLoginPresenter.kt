/*
 * Coordinates the login screen. Facebook SDK results arrive through a callback manager registered
 * at construction, while e-mail, credential and provider logins go through the login manager,
 * whose listener callbacks come back into this presenter. Subscriptions started here are added to
 * disposables. Cancels and errors reset the view through showErrorDialog or onError with an idle
 * or empty state. A false onResult starts the favorites sync, which chains into the history sync,
 * and either ending sets the refreshing indicator from the server blacklist check.
 */
package app.login

import android.app.Activity
import android.content.Intent
import app.login2.LoginManager
import app.presentation.UpdateCheckContract
import app.presenter.view.ScreenView
import app.selection.AuthToken
import app.state2.Observable
import app.sync.HistorySyncAction
import app.sync.UserSyncAction
import loading.LoadingController
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import presenter.BasePresenter
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Drives the login screen: Facebook login through the SDK [CallbackManager], e-mail and other
 * provider sign in, and syncing favorites and history once logged in.
 */
class FacebookLoginPresenter(private val view: ScreenView,
                                     private val interactor: LoginManager,
                                     private val checkServerDelegator: UpdateCheckContract,
                                     private val syncFavoriteUseCase: UserSyncAction,
                                     private val syncHistoryUseCase: HistorySyncAction) : BasePresenter(), LoginPresenter,
        LoginManager.LoginListener, UpdateCheckContract.UpdateCallback {

    /**
     * Holds the SDK login callback; it only fires when activity results are forwarded to it in
     * onActivityResult.
     */
    private val callbackManager = CallbackManager.Factory.create()

    init {
        // Registration happens once per presenter instance, on the process-wide SDK login manager.
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager,
                object: FacebookCallback<LoginResult> {
                    override fun onCancel() { }
                    override fun onError(exception: FacebookException) {
                        logError(exception)
                    }
                    override fun onSuccess(loginResult: LoginResult) {
                        // A successful SDK login still has to be exchanged with the login manager,
                        // so the view switches state before that request starts.
                        view.showRetry()
                        interactor.loginWithPermissions(loginResult)?.let {
                            disposables.add(it)
                        }
                    }
                })
    }

    override fun showLoginOptions() {
        view.setEnabled(interactor.isLoggedIn())
    }

    override fun signInWithProvider(activity: Activity) {
        interactor.login(activity)?.let {
            disposables.add(it)
        }
    }

    override fun onCancel() {
        showErrorDialog(Observable.State.Idle)
    }

    /**
     * Network failures show [Observable.State.Idle], any other error [Observable.State.Empty].
     */
    override fun onError2(error: Throwable) {
        logError(error)
        when(error) {
            is SocketTimeoutException, is UnknownHostException -> {
                showErrorDialog(Observable.State.Idle)
            }
            else -> {
                showErrorDialog(Observable.State.Empty)
            }
        }
    }

    override fun onErrorCode(code: Int) {
        // Error paths pass true to the loading controller, while the credential path passes false.
        LoadingController.instance.setLoading(true)
        view.hideProgress()
        // Only code 169 shows the empty view; every other code shows the error view.
        if (code == 169) {
            view.showEmpty()
        } else {
            view.showError()
        }
    }

    override fun onTokenReceived(token: AuthToken) {
        view.showRetry()
        // Unlike the other login calls, this result is not null-checked and is added directly.
        disposables.add(interactor.loginWithRequest(token))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Without this forwarding, the callback registered in init never receives the Facebook
        // result.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun signInWithCredentials(email: String, password: String) {
        // Both fields must be non-empty; otherwise no request is made and the error view is shown.
        if (email.isNotEmpty() && password.isNotEmpty()) {
            LoadingController.instance.setLoading(false)
            // The login manager receives the disposables container and adds its own subscription
            // to it.
            interactor.deliverResultWithId(disposables, email, password)
        } else {
            view.hideProgress()
            view.showError()
        }
    }

    override fun onMessage(manualEmail: String) {
        // The manually entered e-mail goes to the login manager together with the disposables.
        interactor.deliverResult(disposables, manualEmail)
    }

    override fun onError(throwable: Throwable) {
        logError(throwable)
        view.clearContent()
        view.hideProgress()
        view.attach(Observable.State.Empty)
    }

    /**
     * On true only updates the progress views, otherwise starts syncing favorites and history.
     */
    override fun onResult(success: Boolean) {
        if (success) {
            view.hideProgress()
            view.showProgress()
        } else {
            syncFavorites()
        }
    }

    override fun signInWithOtherProvider(activity: Activity) {
        interactor.loginWithReadPermissions(activity)?.let {
            disposables.add(it)
        }
    }

    /**
     * This is shared by onCancel and onError2, and it attaches whichever state they pass after
     * clearing content and hiding progress.
     */
    fun showErrorDialog(error: Observable) {
        LoadingController.instance.setLoading(true)
        view.clearContent()
        view.hideProgress()
        view.attach(error)
    }

    fun onServerError(throwable: Throwable) {
        logError(throwable)
        view.hideProgress()
        // The refreshing flag mirrors the server blacklist check, as it does after a successful
        // history sync.
        view.setRefreshing(checkServerDelegator.isBlackListed())
    }

    /**
     * Syncs favorites, then history; errors of either end in [onServerError].
     */
    fun syncFavorites() {
        // History sync starts only after favorites succeed; a favorites error skips history and
        // goes straight to onServerError.
        disposables.add(syncFavoriteUseCase.invoke().subscribe({
            syncHistory(it)
        }, {
            onFavoritesSyncError(it)
        }))
    }

    private fun syncHistory(result: Boolean) {
        // Both subscriptions go into the same disposables, so each one is tracked separately.
        disposables.add(syncHistoryUseCase.invoke().subscribe(::onHistorySynced, ::onHistorySyncError))
    }

    private fun onHistorySynced(result: Boolean) {
        view.hideProgress()
        view.setRefreshing(checkServerDelegator.isBlackListed())
    }

    private fun onHistorySyncError(error: Throwable) {
        onServerError(error)
    }

    private fun onFavoritesSyncError(error: Throwable) {
        onServerError(error)
    }
}
