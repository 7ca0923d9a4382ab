/*
 * Builds the presenter for SettingsFragment by passing the fragment and three repositories
 * straight to a SearchPresenter. Callers get it typed only as ContentPresenter.
 */
package app.factory2

import api.ApiService
import device.DeviceRepository
import app.profile.SettingsFragment
import app.profile.presenter.SearchPresenter
import app.settings.AppSettings
import app.view.ContentPresenter

// Фабрика для создания презентера устройств
class DevicePresenterFactory {
    fun createDevicePresenter(
        fragment: SettingsFragment,
        preferenceRepo: AppSettings,
        deviceRepo: DeviceRepository,
        serverRepo: ApiService
    ): ContentPresenter {
        // Инициализация презентера
        return SearchPresenter(
            fragment,
            preferenceRepo,
            deviceRepo,
            serverRepo
        )
    }
}
