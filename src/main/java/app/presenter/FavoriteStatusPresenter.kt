package app.presenter

import app.detail.DetailScreen
import contract.ArtistPresenter
import data.db.DatabaseRepository
import presenter.BasePresenter

/**
 * Loads the entry for an id and hands it to the screen.
 */
class FavoriteStatusPresenter(
	private val callback: DetailScreen,
	private val dbRepo: DatabaseRepository
) : BasePresenter(), ArtistPresenter {

	override fun checkFavorite(id: String) {
		// Each call adds another subscription, and each one is released with the presenter's
		// disposables.
		disposables.add(dbRepo.observeArtist(id)
			.subscribe({
				callback.showDetails(it)
			}) {
				// On an error the screen is hidden instead of showing stale details.
				handleError(it)
			})
	}

	private fun handleError(error: Throwable) {
		logError(error)
		callback.hide()
	}
}
