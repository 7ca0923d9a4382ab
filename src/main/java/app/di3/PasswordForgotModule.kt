/*
 * Builds the objects for the password forgot screen: a BasicView, an AuthClient backed by
 * EmailCheckPresenter from the parser, device and network dependencies, and an
 * EmailSignInPresenter that drives that client.
 */
package app.di3

import app.login.EmailSignInContract
import app.json2.ApiResponseParser
import app.login.EmailSignInPresenter
import app.login2.AuthClient
import app.presenter.view2.BasicView
import app.settings.AppSettings
import auth.EmailCheckPresenter
import api.ApiService
import device.DeviceRepository
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.PasswordForgotActivity
import presenter.ReloadPreferencePresenter

class PasswordForgotModule {
    fun providePresenter(
            activity: PasswordForgotActivity,
            preferenceRepo: AppSettings
    ): BasicView {
        return ReloadPreferencePresenter(
                activity,
                preferenceRepo
        )
    }

    fun provideInteractor(
            jsonConverter: ApiResponseParser,
            deviceRepo: DeviceRepository,
            serverRepo: ApiService
    ): AuthClient {
        return EmailCheckPresenter(jsonConverter, deviceRepo, serverRepo)
    }

    fun provideController(
            activity: PasswordForgotActivity,
            interactor: AuthClient
    ): EmailSignInContract {
        val presenter = EmailSignInPresenter(activity, interactor)
        // Registers the presenter as the client's listener, so the client built by
        // provideInteractor can report back to the presenter handed to the activity.
        interactor.setListener(presenter)
        return presenter
    }
}
