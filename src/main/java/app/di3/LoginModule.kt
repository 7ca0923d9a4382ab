/*
 * Builds the objects for the login screen. provideInteractor returns an auth.LoginPresenter as the
 * LoginManager, built from the update check, parser, settings, cipher, device and network
 * dependencies. provideController wraps that manager in a FacebookLoginPresenter and registers it
 * both as a listener on the manager and as the update check's callback.
 */
package app.di3

import api.ApiService
import app.json2.ApiResponseParser
import app.login.FacebookLoginPresenter
import app.login2.LoginManager
import app.presentation.UpdateCheckContract
import app.presenter.view2.BasicView
import app.settings.AppSettings
import app.sync.HistorySyncAction
import app.sync.UserSyncAction
import auth.LoginPresenter
import app.crypto.TextCipher
import device.DeviceRepository
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.LoginActivity
import presenter.ReloadPreferencePresenter

class LoginModule {
    fun providePresenter(activity: LoginActivity, preferenceRepo: AppSettings): BasicView {
        return ReloadPreferencePresenter(activity, preferenceRepo)
    }

    fun provideInteractor(
            delegator: UpdateCheckContract,
            jsonConverter: ApiResponseParser,
            preferenceRepo: AppSettings,
            cipherRepo: TextCipher,
            deviceRepo: DeviceRepository,
            serverRepo: ApiService
    ): LoginManager {
        return LoginPresenter(
                delegator,
                jsonConverter,
                preferenceRepo,
                cipherRepo,
                deviceRepo,
                serverRepo
        )
    }

    /**
     * The return type is written in full because the import of auth.LoginPresenter takes the short
     * name LoginPresenter in this file.
     */
    fun provideController(
            activity: LoginActivity,
            interactor: LoginManager,
            delegator: UpdateCheckContract,
            syncFavoriteUseCase: UserSyncAction,
            syncHistoryUseCase: HistorySyncAction
    ): app.login.LoginPresenter {
        val presenter = FacebookLoginPresenter(
                activity,
                interactor,
                delegator,
                syncFavoriteUseCase,
                syncHistoryUseCase
        )
        // Both registrations happen before the presenter is returned, so callers receive it
        // already wired to the manager and the update check.
        interactor.addListener(presenter)
        delegator.setCallback(presenter)
        return presenter
    }
}
