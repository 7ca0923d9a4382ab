/*
 * Submits a song, artist and comment to the server and moves the item view through start, success
 * or failure states. On success the view ends with showLoading; otherwise it ends with onActionEnd
 * and an error string.
 */
package app.presenter2

import api.ApiService
import app.view2.ItemView
import callbacks.DetailsCallback
import evolution.studio.evoclubuserseries.R
import okhttp3.Response as ServerResponse
import presenter.BasePresenter

class SongSubmitPresenter(
    private val callback: ItemView,
    private val serverRepo: ApiService,
) : BasePresenter(), DetailsCallback {

    private fun onSubmitResponse(response: ServerResponse) {
        // Only the status code is used, so the response is closed before anything else is done
        // with it.
        response.close()
        callback.setVisible(visible = false)
        val strategy = if (response.code == 200) {
            callback::showLoading
        } else {
            {
                callback.onActionEnd()
                callback.setProgress(progress = R.string.error_server_404)
            }
        }
        strategy.invoke()
    }

    private fun onSubmitError(e: Throwable) {
        logError(e)
        callback.setVisible(visible = false)
        callback.onActionEnd()
        callback.setProgress(progress = R.string.error_unknown)
    }

    override fun onDetailsChanged(song: String, artist: String, comment: String) {
        callback.setVisible(true)
        callback.onActionStart()
        disposables.add(serverRepo.shareSong(song, artist, comment = comment).subscribe({ onSubmitResponse(it!!) }, { onSubmitError(it)  }))
    }

}
