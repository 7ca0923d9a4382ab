/*
 * Builds the objects for the email resend screen: a BasicView backed by ReloadPreferencePresenter,
 * a LoginHandler backed by PasswordResetPresenter, and a ForgotPasswordContract presenter built on
 * that handler.
 */
package app.di3

import api.ApiService
import app.login.ForgotPasswordContract
import app.login.ForgotPasswordPresenter
import app.login2.LoginHandler
import app.presenter.view2.BasicView
import app.settings.AppSettings
import auth.PasswordResetPresenter
import device.DeviceRepository
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.EmailResendActivity
import presenter.ReloadPreferencePresenter

class EmailResendModule {
    fun providePresenter(activity: EmailResendActivity, preferenceRepo: AppSettings): BasicView {
        return ReloadPreferencePresenter(activity, preferenceRepo)
    }

    fun provideInteractor(
            deviceRepo: DeviceRepository,
            serverRepo: ApiService
    ): LoginHandler {
        return PasswordResetPresenter(deviceRepo, serverRepo)
    }

    fun provideController(
            activity: EmailResendActivity,
            interactor: LoginHandler
    ): ForgotPasswordContract {
        val presenter = ForgotPasswordPresenter(activity, interactor)
        // Subscribes the presenter to the handler it was built with, so the handler has a receiver
        // for its results; provideInteractor has to run first to supply the handler.
        interactor.subscribe(presenter)
        return presenter
    }
}
