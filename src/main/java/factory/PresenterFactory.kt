/*
 * Each call builds a new FavoriteStatusPresenter for a CurrentArtistFragment and its database
 * repository, returned as ArtistPresenter.
 */
package factory

import app.presenter.FavoriteStatusPresenter
import app.song.current.CurrentArtistFragment
import contract.ArtistPresenter
import data.db.DatabaseRepository

class PresenterFactory {

    fun createLibraryPresenter(fragment: CurrentArtistFragment,
                               dbRepo: DatabaseRepository): ArtistPresenter =
            FavoriteStatusPresenter(fragment, dbRepo)

}
