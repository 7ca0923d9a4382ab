/*
 * Creates a SeriesPagePresenter for a SongAllFragment, passing fragment, user cache, settings and
 * database repository straight through in the order received, and exposes it only as
 * SongListPresenter.
 */
package app.provider

import app.artist.SongAllFragment
import app.blacklist.UserCache
import contract.SongListPresenter
import app.series.presenter.SeriesPagePresenter
import app.settings.AppSettings
import data.db.DatabaseRepository

class ArtistsPresenterFactory {
    fun create(
        fragment: SongAllFragment,
        userCache: UserCache,
        preferenceRepo: AppSettings,
        dbRepo: DatabaseRepository,
    ): SongListPresenter {
        return SeriesPagePresenter(fragment, userCache, preferenceRepo, dbRepo)
    }
}
