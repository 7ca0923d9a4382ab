package app.login

import app.presenter.view2.BaseView

/**
 * What the registration screen asks of its presenter.
 */
interface RegistrationContract : BaseView {
    fun register(name: String, email: String, password: String)
}
