/*
 * Fetches an item by id from ApiService, parses the response into lyrics and passes them to
 * LyricsView, or logs the error and closes the view when the fetch fails.
 */
package presenter

import api.ApiService
import app.json2.ApiResponseParser
import app.presenter.view2.MessageView
import app.view.LyricsView

class ItemPresenter(private val callback: LyricsView,
                    private val jsonConverter: ApiResponseParser,
                    private val serverRepo: ApiService) : BasePresenter(), MessageView {

    override fun showMessage(id: String) {
        // Each call adds one subscription to the shared disposables, and the success branch
        // expects a non-null response because of the !! operator.
        disposables.add(serverRepo.fetchItem(id).subscribe(
            {response ->
                callback.showLyrics(jsonConverter.parseLyric(response!!))
            },
            { throwable ->
                logError(throwable)
                callback.close()
            }
        ))
    }
}
