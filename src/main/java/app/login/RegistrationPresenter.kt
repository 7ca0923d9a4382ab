/*
 * Registers a user through the session requester only after local checks pass. validateInput
 * threads one message string through the name, e-mail and password checks. Each failing check
 * appends its text and also changes a view state, and a non-empty result is shown as a toast.
 */
package app.login

import app.login2.SessionRequester
import app.presenter.view.ResourceView
import app.state2.Observable
import evolution.studio.evoclubuserseries.R
import presenter.BasePresenter

class RegistrationPresenter(private val view: ResourceView,
                    private val interactor: SessionRequester) : BasePresenter(), RegistrationContract, SessionRequester.SessionListener {

    override fun onSessionFailure() {
        view.showContent()
    }


    override fun onSessionSuccess(state: Observable.State) {
        if (state is Observable.State.Error) {
            logError(state.throwable)
        }
        view.attach(state)
    }

    override fun register(name: String, email: String, password: String) {
        // When validation fails, no session request is made; the toast has already been shown.
        if (!validateInput(name, email, password)) {
            return
        }
        interactor.requestSession(name, email, password)?.let {
            disposables.add(it)
        }
    }

    /**
     * Collects all validation messages, one per line, and shows them if there are any.
     */
    fun validateInput(name: String, email: String, password: String): Boolean {
        // For example, a name of "A", an e-mail of "x" and a password of "abcd" produce the name
        // message, a newline and the e-mail message, so the method returns false.
        val error = validatePassword(validateEmail(validateName(name), email), password)
        if (error.isNotEmpty()) {
            view.showToast(error)
            return false
        }
        return true
    }

    fun validateName(name: String): String {
        // Names shorter than two characters fail, and that includes the empty name.
        return if (name.length < 2) {
            val msg = view.getString(R.string.first_run_registration_name_small)
            view.hideContent()
            msg
        } else {
            ""
        }
    }

    fun validateEmail(error: String, email: String): String {
        var msg = error
        if (!isValidEmail(email)) {
            // A newline goes in only when an earlier message exists, so a single error has no
            // leading break.
            if (msg.isNotEmpty()) msg += "\n"
            msg += view.getString(R.string.first_run_registration_email_error)
            view.showEmptyState()
        }
        return msg
    }

    fun isValidEmail(email: String): Boolean {
        // The explicit empty check short-circuits before Android's e-mail pattern is used.
        return email.isNotEmpty() && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }


    fun validatePassword(error: String, password: String): String {
        var msg = error
        // Passwords of length 0 to 3 fail; four characters pass.
        if (password.length < 4) {
            if (msg.isNotEmpty()) msg += "\n"
            msg += view.getString(R.string.first_run_registration_password_small)
            view.hideEmptyState()
        }
        return msg
    }

    internal companion object
}
