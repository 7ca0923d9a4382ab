/*
 * Builds a SearchPresenter and returns it as a PlaylistCallback. The fragment becomes the
 * presenter's callback, and the nullable SearchHost is passed through as its view, so the
 * presenter can be created before a host exists. The user cache, settings and every repository are
 * handed over unchanged.
 */
package factories

import api.ApiService
import app.blacklist.UserCache
import app.presenter2.SearchPresenter
import app.search.results.SearchFragment
import app.settings.AppSettings
import callbacks.PlaylistCallback
import data.db.DatabaseRepository
import device.DeviceRepository
import search.SearchSource
import search.SearchHost

class SettingsPresenterFactory {

    fun createPresenter(
        view: SearchHost?,
        fragment: SearchFragment,
        preferenceRepo: AppSettings,
        dbRepo: DatabaseRepository,
        deviceRepo: DeviceRepository,
        cppRepo: SearchSource,
        serverRepo: ApiService,
        userCache: UserCache
    ): PlaylistCallback {
        return SearchPresenter(
            view = view,
            callback = fragment,
            userCache = userCache,
            preferenceRepo = preferenceRepo,
            dbRepo = dbRepo,
            deviceRepo = deviceRepo,
            cppRepo = cppRepo,
            serverRepo = serverRepo
        )
    }
}
