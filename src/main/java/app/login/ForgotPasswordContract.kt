package app.login

import app.presenter.view2.BaseView

/**
 * What the resend-e-mail screen asks of its presenter: send the confirmation e-mail again.
 */
interface ForgotPasswordContract : BaseView {
    fun requestPasswordReset(email: String)
}
