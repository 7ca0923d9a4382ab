/*
 * Builds a new FavoriteSongPresenter for a CurrentSongFragment on each call, passing the settings,
 * both database sources, the device repository and the API service through unchanged. The result
 * is typed as FavoritePresenter.
 */
package factory

import api.ApiService
import app.presenter.FavoriteSongPresenter
import app.settings.AppSettings
import app.song.current.CurrentSongFragment
import contract.FavoritePresenter
import data.db.DatabaseRepository
import data.db.SavedItemsDao
import device.DeviceRepository

class FavoritePresenterFactory {

    fun createFavoritePresenter(fragment: CurrentSongFragment,
                                preferenceRepo: AppSettings,
                                dbRepo: DatabaseRepository,
                                favoriteDbRepo: SavedItemsDao,
                                deviceRepo: DeviceRepository,
                                serverInteractor: ApiService): FavoritePresenter {
        // The argument order must match the constructor, with favoriteDbRepo fourth, after dbRepo.
        return FavoriteSongPresenter(fragment, preferenceRepo, dbRepo,
                favoriteDbRepo, deviceRepo, serverInteractor)
    }
}
