package app.provider

import app.artist.ArtistAllFragment
import app.blacklist.UserCache
import app.list.ArtistListPresenter
import app.series.presenter.ClubListPresenter
import app.settings.AppSettings
import data.db.DatabaseRepository

class PresenterFactory {
    fun create(
        fragment: ArtistAllFragment,
        userCache: UserCache,
        dbRepo: DatabaseRepository,
        preferenceRepo: AppSettings,
    ): ArtistListPresenter {
        // Callers get only the ArtistListPresenter type; the concrete ClubListPresenter stays
        // behind it.
        return ClubListPresenter(
            fragment,
            userCache,
            dbRepo,
            preferenceRepo
        )
    }
}
