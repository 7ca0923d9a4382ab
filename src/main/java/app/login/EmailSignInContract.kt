package app.login

import app.presenter.view2.BaseView

/**
 * What the forgot-password screen asks of its presenter: send the recovery e-mail.
 */
interface EmailSignInContract : BaseView {
    fun signInWithEmailLink(email: String)
}
