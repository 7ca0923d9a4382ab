/*
 * Requests an e-mail sign-in token through the auth client and shows each resulting state on the
 * view, logging error states first. A cancel detaches the view instead.
 */
package app.login

import app.login2.AuthClient
import app.presenter.view.ItemsView
import app.state2.Observable
import presenter.BasePresenter

class EmailSignInPresenter(private val view: ItemsView,
                   private val interactor: AuthClient) : BasePresenter(), EmailSignInContract, AuthClient.AuthListener {

    override fun signInWithEmailLink(email: String) {
        // The client may return no subscription; only a non-null one is kept in disposables.
        interactor.requestToken(email)?.let {
            disposables.add(it)
        }
    }

    override fun onSuccess(state: Observable.State) {
        if (state is Observable.State.Error) {
            logError(state.throwable)
        }
        view.attach(state)
    }

    override fun onCancel() {
        view.detach()
    }
}
