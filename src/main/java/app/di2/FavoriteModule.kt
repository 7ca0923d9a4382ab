/*
 * Assembles the queue screen's presenter from a QueueFragment plus seven collaborators: settings,
 * the general database, saved-items storage, device state, the API service, the remote-control
 * link and the JSON parser. Nothing is kept between calls, so every request yields a separate
 * presenter, and callers depend only on the FormView type rather than the concrete QueuePresenter.
 */
package app.di2

import app.catalog.QueueFragment
import app.json2.JsonResponseParser
import app.remote.RemoteControl
import app.presenter.view2.FormView
import app.settings.AppSettings
import api.ApiService
import data.db.DatabaseRepository
import data.db.SavedItemsDao
import device.DeviceRepository
import presenter.QueuePresenter

class FavoriteModule {
    /**
     * Returns a new QueuePresenter typed as FormView; every argument is passed straight
     * through in the constructor's order.
     */
    fun provideFavoritePresenter(fragment: QueueFragment,
                                 preferenceRepo: AppSettings,
                                 dbRepo: DatabaseRepository,
                                 favoriteDbRepo: SavedItemsDao,
                                 deviceRepo: DeviceRepository,
                                 serverRepo: ApiService,
                                 tcpRepo: RemoteControl,
                                 tcpResultConverter: JsonResponseParser) : FormView {
        return QueuePresenter(fragment, preferenceRepo, dbRepo, favoriteDbRepo, deviceRepo, serverRepo, tcpRepo, tcpResultConverter)
    }
}
