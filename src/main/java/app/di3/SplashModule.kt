/*
 * Builds the objects for the splash screen. Besides the BasicView, provideDelegate returns a
 * presenter.LoginPresenter, a different class from the auth.LoginPresenter that LoginModule
 * builds. It is made from the activity, the update check, the profile, logout and sync actions,
 * and the parsing, settings, cipher, file, device and network dependencies.
 */
package app.di3

import api.ApiService
import app.json2.ApiResponseParser
import app.presentation.UpdateCheckContract
import app.presenter.view2.BasicView
import app.presenter.view2.StatusView
import app.settings.AppSettings
import app.sync.UserSyncAction
import app.session.SessionProvider
import app.logout.LogoutAction
import app.crypto.TextCipher
import device.DeviceRepository
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.SplashActivity
import presenter.LoginPresenter
import presenter.ReloadPreferencePresenter
import storage.FileManager

class SplashModule {
    fun providePresenter(
        activity: SplashActivity,
        preferenceRepo: AppSettings
    ): BasicView {
        return ReloadPreferencePresenter(activity, preferenceRepo)
    }

    fun provideDelegate(
        activity: SplashActivity,
        delegator: UpdateCheckContract,
        getUserProfileUseCase: SessionProvider,
        logoutUseCase: LogoutAction,
        syncFavoriteUseCase: UserSyncAction,
        jsonConverter: ApiResponseParser,
        preferenceRepo: AppSettings,
        cipherRepo: TextCipher,
        fileManager: FileManager,
        deviceRepo: DeviceRepository,
        serverRepo: ApiService
    ): StatusView {
        val loginPresenter = LoginPresenter(
            activity, delegator, getUserProfileUseCase, logoutUseCase,
            syncFavoriteUseCase, jsonConverter, preferenceRepo, cipherRepo, fileManager,
            deviceRepo, serverRepo
        )
        // Registers the presenter as the update check's callback; only the delegator gets a
        // callback here, and the other dependencies are passed in without one.
        delegator.setCallback(loginPresenter)
        return loginPresenter
    }

}
