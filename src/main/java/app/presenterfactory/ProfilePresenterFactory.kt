/*
 * Builds a SearchPresenter for a ChooseClubFragment from the parser, settings and API service, and
 * exposes it only through the LocationCallbacks type.
 */
package app.presenterfactory

import api.ApiService
import app.json2.ApiResponseParser
import app.location.LocationCallbacks
import app.search.SearchPresenter
import app.settings.AppSettings
import choose.club.ChooseClubFragment

class ProfilePresenterFactory {
    fun createPresenter(
        fragment: ChooseClubFragment,
        jsonConverter: ApiResponseParser,
        preferenceRepo: AppSettings,
        serverRepo: ApiService
    ): LocationCallbacks {
        return SearchPresenter(fragment, jsonConverter, preferenceRepo, serverRepo)
    }
}
