/*
 * Each call builds a new ItemPresenter from a LyricsFragment, a response parser and the API
 * service, returned typed as MessageView.
 */
package factory

import api.ApiService
import app.json2.ApiResponseParser
import app.lyrics.LyricsFragment
import app.presenter.view2.MessageView
import presenter.ItemPresenter

class ServerPresenterFactory {

    fun createServerPresenter(fragment: LyricsFragment,
                              jsonConverter: ApiResponseParser,
                              serverRepo: ApiService): MessageView =
            ItemPresenter(fragment, jsonConverter, serverRepo)
}
