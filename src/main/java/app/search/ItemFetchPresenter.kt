/*
 * Sends a score for an item to the server and reports the result to the screen. setProgress reads
 * two values from the view, turns on loading and subscribes to submitRating. The success and error
 * handlers both turn loading off before showing a dialog or a message.
 */
package app.search

import api.ApiService
import app.location.ProgressView
import evolution.studio.evoclubuserseries.R
import okhttp3.Response as ServerResponse
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import presenter.BasePresenter
import contract.ClubReviewView as ContainerScreen

class ItemFetchPresenter(private val view: ContainerScreen,
                         private val serverRepo: ApiService) : BasePresenter(), ProgressView {

    override fun setProgress(score: Int) {
        val queueOrder = view.getRating()
        // If getReviewText returns null, nothing is sent and loading is never turned on.
        val orderNumber = view.getReviewText()  ?: return
        view.setLoading(true)
        // The subscription goes into the shared disposables, so it is dropped together with the
        // presenter's other work when that set is cleared.
        disposables.add(serverRepo.submitRating(score, queueOrder, orderNumber)
            .subscribe(
                { response ->
                    onFetchSuccess(response!!)
                },
                { throwable -> onFetchError(throwable) }
            )
        )
    }

    fun onFetchSuccess(response: ServerResponse) {
        // The response is closed before its code is checked. The code is still readable after
        // close.
        response.close()
        view.setLoading(false)
        // Both outcomes clear loading first. A non-200 response shows a
        // server error, while a failed request shows an unknown error.
        if (response.code == 200) {
            view.showSuccessDialog()
        } else {
            view.showMessage(R.string.error_server_404)
        }
    }

    fun onFetchError(error: Throwable?) {
        LogUtils.logThrowable(error)
        view.setLoading(false)
        view.showMessage(R.string.error_unknown)
    }

}
