/*
 * Builds the presenter for ProfileFragment by handing all eight dependencies, in order, to a new
 * ProfilePresenter. It returns the result typed as ContentView, so callers depend only on that
 * interface. Each call creates a fresh presenter and keeps no state.
 */
package app.factory2

import api.ApiService
import device.DeviceRepository
import storage.FileManager
import app.json2.ApiResponseParser
import app.logout.LogoutAction
import app.profile.ProfileFragment
import app.profile.presenter.ProfilePresenter
import app.session.SessionProvider
import app.settings.AppSettings
import app.view.ContentView

// Фабрика для создания презентера профиля
class ProfilePresenterFactory {
    /**
     * The order of the arguments must match the ProfilePresenter constructor.
     */
    fun createProfilePresenter(
        fragment: ProfileFragment,
        getUserProfileUseCase: SessionProvider,
        logoutUseCase: LogoutAction,
        jsonConverter: ApiResponseParser,
        preferenceRepo: AppSettings,
        deviceRepo: DeviceRepository,
        fileManager: FileManager,
        serverRepo: ApiService
    ): ContentView {
        // Инициализация презентера
        return ProfilePresenter(
            fragment,
            getUserProfileUseCase,
            logoutUseCase,
            jsonConverter,
            preferenceRepo,
            deviceRepo,
            fileManager,
            serverRepo
        )
    }
}
