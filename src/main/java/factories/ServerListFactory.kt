/*
 * Builds a SongSubmitPresenter that reports to the given SearchReplyFragment and uses the given
 * ApiService, returned as a DetailsCallback.
 */
package factories

import api.ApiService
import app.presenter2.SongSubmitPresenter
import app.search.results.SearchReplyFragment
import callbacks.DetailsCallback

class ServerListFactory {

    fun createPresenter(
        fragment: SearchReplyFragment,
        serverRepo: ApiService
    ): DetailsCallback {
        return SongSubmitPresenter(
            callback = fragment,
            serverRepo = serverRepo
        )
    }
}
