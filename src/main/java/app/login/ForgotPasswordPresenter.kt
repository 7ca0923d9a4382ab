/*
 * Sends a password reset request for an e-mail through the login handler and shows each result
 * state on the view, logging error states first. A failure detaches the view instead.
 */
package app.login

import app.login2.LoginHandler
import app.presenter.view.LoadableView
import app.state2.Observable
import presenter.BasePresenter

class ForgotPasswordPresenter(private val view: LoadableView,
        private val interactor: LoginHandler) : BasePresenter(), ForgotPasswordContract, LoginHandler.LoginResultReceiver {

    override fun onFailure() {
        view.detach()
    }

    override fun onResult(error: Observable.State) {
        if (error is Observable.State.Error) {
            logError(error.throwable)
        }
        view.attach(error)
    }

    override fun requestPasswordReset(email: String) {
        // A null subscription from the handler is skipped rather than stored.
        interactor.request(email)?.let {
            disposables.add(it)
        }
    }
}
