/*
 * Builds an ItemListPresenter for a ClubFragment from the parser, settings and API service, and
 * exposes it only as IndexView.
 */
package app.presenterfactory

import api.ApiService
import app.json2.ApiResponseParser
import app.location.IndexView
import app.search.ItemListPresenter
import app.settings.AppSettings
import choose.club.ClubFragment

class ChatPresenterFactory {
    fun createPresenter(
        fragment: ClubFragment,
        jsonConverter: ApiResponseParser,
        preferenceRepo: AppSettings,
        serverRepo: ApiService
    ): IndexView {
        return ItemListPresenter(fragment, jsonConverter, preferenceRepo, serverRepo)
    }
}
