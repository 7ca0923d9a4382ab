package presenter

import app.settings.AppSettings
import app.presenter.view2.ErrorView

class LogoutPresenter(
    private val preferences: AppSettings,
) : BasePresenter(), ErrorView {

    /**
     * Finishing the onboarding clears the first-launch flag, so the splash opens Login from then on.
     */
    override fun showErrorDialog() {
        preferences.isFirstLaunch = false
    }
}
