/*
 * Builds an ItemFetchPresenter for a ClubReviewFragment and the API service, exposed as
 * ProgressView.
 */
package app.presenterfactory

import api.ApiService
import app.location.ProgressView
import app.search.ItemFetchPresenter
import choose.club.ClubReviewFragment

class SettingsPresenterFactory {
    fun createPresenter(
        fragment: ClubReviewFragment,
        serverRepo: ApiService
    ): ProgressView {
        return ItemFetchPresenter(fragment, serverRepo)
    }
}
