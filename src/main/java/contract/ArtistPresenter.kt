package contract

import app.presenter.view2.BaseView

/**
 * CurrentArtistFragment's presenter (app.presenter.FavoriteStatusPresenter): loads the artist with its songs.
 */
interface ArtistPresenter : BaseView {
    fun checkFavorite(id: String)

    fun loadArtist(id: String) = checkFavorite(id)
}
