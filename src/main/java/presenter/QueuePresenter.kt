/*
 * Handles queue, play code and favorite events for a queue screen. setEmail parses a queue
 * message, resolves the song ids through the database and hands the result to the view. setName
 * shows a play code at once and clears it three seconds later with a coroutine on the IO scope,
 * and release cancels that job. setPhoto toggles a song's favorite state in the view, saves it
 * locally and, when the device is online, sends it to the server. The remaining overrides read
 * remote control state and the cache version.
 */
package presenter

import api.ApiService
import app.presenter.view2.FormView
import data.db.DatabaseRepository
import data.db.SavedItemsDao
import device.DeviceRepository
import evolution.studio.evoclubuserseries.application.utils.TimeUtils
import app.json2.JsonResponseParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Response
import app.remote.RemoteControl
import app.settings.AppSettings
import app.song.Song
import app.song.SongQueue
import app.song.SongRecord
import view.QueueView

class QueuePresenter(
    private val callback: QueueView,
    private val preferenceRepo: AppSettings,
    private val dbRepo: DatabaseRepository,
    private val favoriteDbRepo: SavedItemsDao,
    private val deviceRepo: DeviceRepository,
    private val serverRepo: ApiService,
    private val tcpRepo: RemoteControl,
    private val tcpResultConverter: JsonResponseParser
) : BasePresenter(), FormView {

    /**
     * Holds only the latest clear-code timer, which is why setName can cancel the one before it.
     */
    private var playJob: Job? = null

    override fun setEmail(message: String) {
        // When the message does not parse to a list, nothing is queried and the view is not
        // updated.
        val list = tcpResultConverter.parseSongQueue(message) ?: return
        getDisposables().add(dbRepo.observeSongsByIds(list).subscribe(
            { onSongsResolved(it) },
            { onSongsResolveError(it) }
        ))
    }

    override fun setName(message: String) {
        val code = tcpResultConverter.parseCode(message)
        // Cancelling here stops an older timer from clearing a newer code. With code A at 0 s and
        // code B at 2 s, the display clears at 5 s, not 3 s.
        playJob?.cancel()
        playJob = getIoScope().launch {
            // Clears the shown code after three seconds
            delay(3000)
            withContext(Dispatchers.Main) {
                callback.showPlayCode(null)
            }
            // Reached only after a normal finish. A cancelled job stops at delay or withContext
            // and never gets here. A newer job that has replaced this one keeps its reference.
            if (playJob === coroutineContext[Job]) playJob = null
        }
        // The code is shown on the calling thread right away, while the launched job is still
        // waiting.
        callback.showPlayCode(code)
    }

    override fun setPhoto(song: Song) {
        // The new state is the opposite of the current one. A selected song gives false, so its
        // record is marked deleted.
        val likeState = !song.isSelected
        val songRecord = createPlayRecord(song, likeState)
        // The view is updated before the local or server write finishes.
        callback.setFavorite(likeState)
        getDisposables().add(favoriteDbRepo.updateSaved(songRecord, likeState).subscribe(
            { onLikeAck(it) },
            { onPlayRecordError(it) }
        ))
        // The local write always happens; only the server call depends on the network.
        if (deviceRepo.isOnline()) {
            getDisposables().add(serverRepo.setFavorite(songRecord, likeState).subscribe(
                { onServerRecordSaved(it) },
                { onServerRecordError(it) }
            ))
        } else {
            callback.showNetworkError()
        }
    }

    override fun isValid(): Boolean {
        // True only when the connection is up, playback is running and isReady() also holds.
        return tcpRepo.isConnected && tcpRepo.isPlaying && tcpRepo.isReady()
    }

    override fun getSize(): Int {
        return preferenceRepo.getCacheVersion()
    }

    override fun isChecked(): Boolean {
        // A cache version of 0 gives true.
        return preferenceRepo.getCacheVersion() == 0
    }

    /**
     * The parent disposes the Rx subscriptions first, then the pending clear-code job is cancelled
     * and dropped.
     */
    override fun release() {
        super.release()
        playJob?.cancel()
        playJob = null
    }

    private fun onSongsResolved(list: List<SongQueue>) {
        showQueue(list)
    }

    private fun onSongsResolveError(e: Throwable) {
        logError(e)
    }

    private fun onLikeAck(saved: Boolean) {
    }

    private fun onPlayRecordError(e: Throwable) {
        logError(e)
    }

    private fun onServerRecordSaved(response: Response?) {
    }

    private fun onServerRecordError(e: Throwable) {
        // A server failure is logged and shown as a network error, while a local write failure
        // (onPlayRecordError) is only logged.
        handlePlayError(e)
    }

    // A record that is not liked is marked deleted at the current time
    private fun createPlayRecord(song: Song, liked: Boolean): SongRecord {
        // Reading the time once keeps the timestamps equal. For example, now = 1000 gives an
        // unliked record updatedAt 1000 and deletedAt 1000, and a liked one updatedAt 1000 and
        // deletedAt 0.
        val now = TimeUtils.currentTimeSeconds()
        return SongRecord.SongRecordBuilder()
            .setSongId(song.id)
            .setSettings(ArrayList())
            .setUpdatedAt(now)
            .setDeletedAt(if (liked) 0L else now)
            .build()
    }

    private fun handlePlayError(e: Throwable) {
        logError(e)
        callback.showNetworkError()
    }

    private fun showQueue(list: List<SongQueue>) {
        callback.setQueue(list)
        // The queue is set before the view is told it was updated.
        callback.onQueueUpdated()
    }
}
