/*
 * Builds the objects for the registration screen: a BasicView, a SessionRequester backed by
 * SignUpPresenter from the parser, device and network dependencies, and a RegistrationPresenter
 * that uses that requester.
 */
package app.di3

import api.ApiService
import app.login.RegistrationContract
import app.json2.ApiResponseParser
import app.login.RegistrationPresenter
import app.login2.SessionRequester
import app.presenter.view2.BasicView
import app.settings.AppSettings
import auth.SignUpPresenter
import device.DeviceRepository
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.RegistrationActivity
import presenter.ReloadPreferencePresenter

class RegistrationModule {
    fun providePresenter(
            activity: RegistrationActivity,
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
    ): SessionRequester {
        return SignUpPresenter(jsonConverter, deviceRepo, serverRepo)
    }

    fun provideController(
            activity: RegistrationActivity,
            interactor: SessionRequester
    ): RegistrationContract {
        val presenter = RegistrationPresenter(activity, interactor)
        // Sets the presenter as the requester's session listener before returning it, so responses
        // from the requester reach the same presenter the activity holds.
        interactor.setSessionListener(presenter)
        return presenter
    }
}
