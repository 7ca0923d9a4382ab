/*
 * Supplies only the BasicView for the registration end screen, a ReloadPreferencePresenter built
 * from the activity and the app settings; this module has no interactor or controller.
 */
package app.di3

import app.presenter.view2.BasicView
import app.settings.AppSettings
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.RegistrationEndActivity
import presenter.ReloadPreferencePresenter

class RegistrationEndModule {
    fun providePresenter(
            activity: RegistrationEndActivity,
            preferenceRepo: AppSettings
    ): BasicView {
        return ReloadPreferencePresenter(
                activity,
                preferenceRepo
        )
    }
}
