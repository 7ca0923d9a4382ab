package presenter

import app.settings.AppSettings
import app.presenter.view2.ErrorView

class LogoutPresenter(
    private val preferences: AppSettings,
) : BasePresenter(), ErrorView {

    /**
     * Showing the error dialog clears the stored offline flag.
     */
    override fun showErrorDialog() {
        preferences.setShowHints(false)
    }
}
