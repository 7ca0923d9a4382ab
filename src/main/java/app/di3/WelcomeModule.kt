/*
 * Builds the objects for the welcome screen: a BasicView backed by ReloadPreferencePresenter, and
 * an ErrorView backed by LogoutPresenter, which needs only the app settings.
 */
package app.di3

import app.presenter.view2.BasicView
import app.presenter.view2.ErrorView
import app.settings.AppSettings
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.WelcomeActivity
import presenter.LogoutPresenter
import presenter.ReloadPreferencePresenter

class WelcomeModule {
    fun providePresenter(activity: WelcomeActivity, preferenceRepo: AppSettings): BasicView {
        return ReloadPreferencePresenter(activity, preferenceRepo)
    }

    fun provideInteractor(preferenceRepo: AppSettings): ErrorView {
        return LogoutPresenter(preferenceRepo)
    }
}
