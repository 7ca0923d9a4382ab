/*
 * Turns callbacks from a startup interactor and an update checker into view updates: status texts
 * from string resources, progress, and loading state. A progress of 100 or more starts a chain.
 * History sync runs first, then favorite sync, then an update request, and each step goes on after
 * logging any failure. A negative progress or a failure cancels. It marks loading, stops the
 * interactor, and clears results on a first run or reloads otherwise. Releasing also calls
 * interactor.onStart after disposing subscriptions.
 */
package presenter

import android.os.Environment
import android.os.StatFs
import app.callbacks2.SettingsCallbacks
import app.presenter.view2.RetryView
import evolution.studio.evoclubuserseries.R
import app.events.StateCallbacks
import app.presentation.UpdateCheckContract
import app.settings.AppSettings
import app.sync.HistorySyncAction
import app.sync.UserSyncAction
import loading.LoadingController

class StartupPresenter(
    private val callback: SettingsCallbacks,
    private val firstRun: Boolean,
    private val interactor: StateCallbacks,
    private val checkServerDelegator: UpdateCheckContract,
    private val syncFavoriteUseCase: UserSyncAction,
    private val syncHistoryUseCase: HistorySyncAction,
    private val preferenceRepo: AppSettings
) : BasePresenter(), RetryView, StateCallbacks.ActionCallbacks, UpdateCheckContract.UpdateCallback {

    override fun onBegin() {
        callback.setPageSize(R.string.first_run_catalog)
    }

    override fun onReady() {
        callback.setPageSize(R.string.unzip_dictionary)
    }

    override fun onError(throwable: Throwable) {
        onFailure(throwable)
    }

    override fun onRetry2() {
        // The free space is available blocks times block size. For example, 30,000 blocks of 4,096
        // bytes give 122,880,000 bytes, which passes the check below.
        val available = getAvailableBytes()
        // Continues only with more than 120 MB of free space
        if (available > 120_000_000L) {
            interactor.onRelease()
        } else {
            callback.onSettingsChanged()
        }
    }

    override fun onResult(success: Boolean) {
        // Progress is set to 100 whatever success is, and loading follows the login state.
        callback.setSortOrder(100)
        callback.setLoading(preferenceRepo.isLoggedIn())
    }

    override fun onCancel() {
        // Loading is set before the interactor is stopped.
        LoadingController.getInstance().setLoading(true)
        interactor.onStop()
        // The firstRun value from construction decides between clearing results and reloading.
        if (firstRun) {
            callback.clearResults()
        } else {
            callback.onReload()
        }
    }

    override fun onProgress(progress: Int) {
        // 100 or more (150 as well) starts the sync chain, 0 to 99 is shown as progress, and any
        // negative value cancels.
        if (progress >= 100) {
            checkLocalDatabase()
        } else if (progress >= 0) {
            callback.setSortOrder(progress)
        } else {
            onCancel()
        }
    }

    override fun onComplete() {
        callback.setPageSize(R.string.download_dictionary)
    }

    override fun onRetry() {
        callback.setPageSize(R.string.cache_data)
    }

    override fun onFailure(throwable: Throwable?) {
        // A null throwable is not logged but still leads to cancelling.
        throwable?.let { logError(it) }
        onCancel()
    }

    override fun release() {
        super.release()
        interactor.onStart()
    }

    override fun onClear() {
        callback.setPageSize(R.string.first_run_catalog_error)
    }

    private fun getAvailableBytes(): Long {
        val fs = StatFs(Environment.getDataDirectory().path)
        return fs.availableBlocksLong * fs.blockSizeLong
    }

    private fun checkLocalDatabase() {
        getDisposables().add(
            syncHistoryUseCase.invoke().subscribe(
                { onLocalChecked(it) },
                { onLocalCheckError(it) }
            )
        )
    }

    private fun onLocalChecked(synced: Boolean) {
        // The local check goes on to the remote step whether it succeeds or fails; only a failure
        // carries an error to log.
        checkRemoteAndProceed(null)
    }

    private fun onLocalCheckError(e: Throwable) {
        checkRemoteAndProceed(e)
    }

    private fun checkRemoteAndProceed(e: Throwable?) {
        if (e != null) {
            logError(e)
        }
        getDisposables().add(
            syncFavoriteUseCase.invoke().subscribe(
                { onRemoteChecked(it) },
                { onRemoteCheckError(it) }
            )
        )
    }

    private fun onRemoteChecked(synced: Boolean) {
        completeInitialization(null)
    }

    private fun onRemoteCheckError(e: Throwable) {
        // A failed favorite sync still reaches the update request.
        completeInitialization(e)
    }

    private fun completeInitialization(e: Throwable?) {
        if (e != null) {
            logError(e)
        }
        // This presenter's CompositeDisposable is handed to the update check.
        checkServerDelegator.requestUpdate(getDisposables())
    }
}
