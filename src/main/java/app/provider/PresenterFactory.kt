/*
 * Builds the presenter for an ArtistAllFragment from the fragment, user cache, database repository
 * and settings, passing each through unchanged in that order. The factory has no fields, and each
 * create call constructs a new presenter.
 */
package app.provider

import app.artist.ArtistAllFragment
import app.blacklist.UserCache
import contract.SortablePresenter
import app.series.presenter.ClubListPresenter
import app.settings.AppSettings
import data.db.DatabaseRepository

class PresenterFactory {
    fun create(
        fragment: ArtistAllFragment,
        userCache: UserCache,
        dbRepo: DatabaseRepository,
        preferenceRepo: AppSettings,
    ): SortablePresenter {
        // Callers get only the SortablePresenter type; the concrete ClubListPresenter stays
        // behind it.
        return ClubListPresenter(
            fragment,
            userCache,
            dbRepo,
            preferenceRepo
        )
    }
}
