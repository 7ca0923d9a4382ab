/*
 * Runs two sync jobs when a broadcast arrives: uploading stored search queries from the database
 * to the server, and running the favorites sync action. onReceive reads from settings which jobs
 * are pending, does nothing while the device is offline, and starts each pending job as an Rx
 * subscription held in one CompositeDisposable. Each job clears its own pending flag on success.
 * If the other flag is already false at that point, the job broadcasts
 * COMMAND_MAIN_SYNC_UNREGISTER.
 */
package evolution.studio.evoclubuserseries.presentation.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import api.ApiService
import app.settings.AppSettings
import app.song.SearchQuery
import app.sync.UserSyncAction
import data.db.DatabaseRepository
import device.DeviceRepository
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import io.reactivex.disposables.CompositeDisposable
import okhttp3.Response as ServerResponse

class SyncReceiver : BroadcastReceiver() {

    private val disposables = CompositeDisposable()
    private lateinit var syncFavoriteUseCase: UserSyncAction
    private lateinit var preferenceRepo: AppSettings
    private lateinit var dbRepo: DatabaseRepository
    private lateinit var deviceRepo: DeviceRepository
    private lateinit var serverRepo: ApiService
    
    @Volatile
    private var pendingDbSync = false
    
    @Volatile
    private var pendingFavoriteSync = false

    companion object {
        /**
         * All five dependencies are lateinit and are set only here, so an instance not created
         * through this factory throws on its first onReceive.
         */
        fun create(
            syncFavoriteUseCase: UserSyncAction,
            preferenceRepo: AppSettings,
            dbRepo: DatabaseRepository,
            deviceRepo: DeviceRepository,
            serverRepo: ApiService
        ): BroadcastReceiver {
            return SyncReceiver().apply {
                this.syncFavoriteUseCase = syncFavoriteUseCase
                this.preferenceRepo = preferenceRepo
                this.dbRepo = dbRepo
                this.deviceRepo = deviceRepo
                this.serverRepo = serverRepo
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val ctx = context ?: return
        intent ?: return

        // Both flags are reloaded from settings on every broadcast, overwriting whatever the
        // previous run left.
        pendingDbSync = preferenceRepo.isOffline()
        pendingFavoriteSync = preferenceRepo.isDarkTheme()

        if (!deviceRepo.isOnline()) {
            return
        }

        if (pendingDbSync) {
            syncDatabase(ctx)
        }

        if (pendingFavoriteSync) {
            syncFavorites(ctx)
        }
    }

    private fun syncDatabase(context: Context) {
        // runCatching logs failures from reading the items or from subscribing to the upload.
        // Errors emitted later by the upload stream go to handleUploadError instead.
        runCatching {
            val items = dbRepo.getItems()
            uploadDatabase(context, items)
        }.onFailure { throwable ->
            LogUtils.logThrowable(throwable)
        }
    }

    private fun syncFavorites(context: Context) {
        val disposable = syncFavoriteUseCase()
            .subscribe(
                { favoritesSynced ->
                    onFavoritesSynced(context, favoritesSynced)
                },
                { throwable ->
                    handleFavoritesError(throwable)
                }
            )
        disposables.add(disposable)
    }

    private fun uploadDatabase(context: Context, items: List<SearchQuery>) {
        val disposable = serverRepo.syncList(items)
            .subscribe(
                { response: ServerResponse? ->
                    onUploadSuccess(context, response)
                },
                { throwable ->
                    handleUploadError(throwable)
                }
            )
        disposables.add(disposable)
    }

    private fun onUploadSuccess(context: Context, response: ServerResponse?) {
        // Only status 201 counts as success. Any other status, or a null response, leaves
        // pendingDbSync set and the local items in place.
        if (response?.code == 201) {
            pendingDbSync = false
            preferenceRepo.setShowHints(false)
            dbRepo.clearAll()
            
            // For example, with both jobs pending and the upload finishing first, no broadcast is
            // sent here; the later favorites success then sees pendingDbSync false and sends it.
            if (!pendingFavoriteSync) {
                sendSyncUnregister(context)
            }
        }
    }

    private fun handleUploadError(throwable: Throwable) {
        LogUtils.logThrowable(throwable)
    }

    private fun onFavoritesSynced(context: Context, favoritesSynced: Boolean) {
        // A false result leaves pendingFavoriteSync set, so this job sends no unregister
        // broadcast.
        if (!favoritesSynced) {
            return
        }

        pendingFavoriteSync = false
        preferenceRepo.setShowTips(false)
        
        if (!pendingDbSync) {
            sendSyncUnregister(context)
        }
    }

    private fun handleFavoritesError(throwable: Throwable) {
        LogUtils.logThrowable(throwable)
    }

    // Tells the main screen that no sync work is pending anymore
    private fun sendSyncUnregister(context: Context) {
        val intent = Intent("PLACE_MAIN")
        intent.putExtra("NAME_COMMAND", "COMMAND_MAIN_SYNC_UNREGISTER")
        intent.putExtras(Intent())
        context.sendBroadcast(intent)
    }
}
