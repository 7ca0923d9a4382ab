/*
 * Connects an ExtendedFeedView to settings, connectivity and ApiService. Two methods pass the
 * stored notify flag on to the view, close switches the view state depending on connectivity, and
 * showToast sends text to the server.
 */
package app.profile.presenter

import api.ApiService
import device.DeviceRepository
import app.feed.view.ExtendedFeedView
import okhttp3.Response as ServerResponse
import app.settings.AppSettings
import app.view.ContentPresenter
import presenter.BasePresenter

class SearchPresenter(
    private val callback: ExtendedFeedView,
    private val preferenceRepo: AppSettings,
    private val deviceRepo: DeviceRepository,
    private val serverRepo: ApiService,
) : BasePresenter(), ContentPresenter {

    /**
     * Only whether sendMessage succeeded matters; the content of the response is not read.
     */
    private fun onSearchSuccess(response: ServerResponse) {
        callback.showLoading()
    }

    private fun onSearchFailure(throwable: Throwable) {
        callback.hideRetry()
    }

    override fun refresh() {
        callback.setBusy(preferenceRepo.isNotifyEnabled)
    }

    override fun showNoNetwork() {
        callback.setLoadingState(preferenceRepo.isNotifyEnabled)
    }

    override fun close() {
        // Input is held first; then online opens the catalog update, while offline gives input
        // back and offers retry.
        callback.hideProgress()
        if (deviceRepo.isOnline()) {
            callback.showNoData()
        } else {
            callback.showProgress()
            callback.showRetry()
        }
    }

    /**
     * Each call adds a new subscription, so sending the same text again sends another request.
     */
    override fun showToast(text: String) {
        disposables.add(
            serverRepo.sendMessage(text).subscribe(
                { response -> onSearchSuccess(response!!) },
                { throwable -> onSearchFailure(throwable) }
            )
        )
    }
}
