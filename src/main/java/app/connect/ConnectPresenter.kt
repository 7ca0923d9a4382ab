/*
 * Drives the TCP session with a chosen console: it starts the connection, reacts to connection and
 * message events through Otto @Subscribe handlers, and forwards the outcomes to the content
 * callbacks. Incoming messages are dispatched on the id that parseId extracts. The count from a
 * get_table_count reply is kept in tableCount and used by later authorization and check_pin
 * callbacks. Two coroutine jobs run on the IO scope, a repeating 5 s ping and a 100 ms delayed
 * authorization step, and onDestroy cancels both.
 */
package app.connect

import app.callbacks2.ContentCallbacks
import app.json2.JsonResponseParser
import app.remote.RemoteControl
import app.settings.AppSettings
import app.song.Console
import com.squareup.otto.Subscribe
import contract.ConnectContract
import data.db.NotificationDao
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import presenter.BasePresenter
import values.EmptyMarker
import values.Notice
import values.NoOpMarker
import values.SingletonMarker

/**
 * Implementation of connection to console by TCP.
 */
class ConnectPresenter(
    private val callback: ContentCallbacks,
    private val preferenceRepo: AppSettings,
    private val chatDbRepo: NotificationDao,
    private val tcpRepo: RemoteControl,
    private val tcpResultConverter: JsonResponseParser,
) : BasePresenter(), ConnectContract {

    private var pingJob: Job? = null
    private var authJob: Job? = null
    /**
     * Stays 0 until a get_table_count reply arrives, so an earlier auth or check_pin reply reports
     * 0.
     */
    private var tableCount = 0

    override fun onDestroy() {
        pingJob?.cancel()
        pingJob = null
        authJob?.cancel()
        authJob = null
    }

    override fun isAutoConnect(): Boolean {
        return preferenceRepo.isNotifyEnabled
    }

    override fun sendConsoleConnect(console: Console) {
        tcpRepo.isPlaying = false
        tcpRepo.connectTo(console.ip)
        preferenceRepo.setLanguage(console.ip)
        // Clearing the notification store runs off the calling thread, so this method returns
        // without waiting on the database.
        getIoScope().launch { chatDbRepo.clearAll() }
    }

    @Subscribe
    fun tcpConnectionClose(event: EmptyMarker) = onConnectionClosed()

    @Subscribe
    fun tcpConnectionOpen(event: NoOpMarker) {
        tcpRepo.stop()
        // Stops if the connection has already dropped; otherwise it asks for status and schedules
        // the delayed authorization step.
        if (!tcpRepo.isConnected) return
        tcpRepo.requestStatus()
        runConsoleAuthorization()
    }

    @Subscribe
    fun tcpMessageFailed(event: SingletonMarker) = onConnectionClosed()

    @Subscribe
    fun tcpMessageReceived(event: Notice) {
        tcpRepo.stop()
        val response = event.message
        // Ids other than these four are ignored.
        when (tcpResultConverter.parseId(response)) {
            "is_authorization_required" -> handleAuthRequired(response)
            "check_pin" -> handleCheckPin(response)
            "set_info" -> handleSetInfo(response)
            "get_table_count" -> handleTableCount(response)
        }
    }

    override fun sendPin(pin: String) {
        // The pin is stored even when disconnected; only sending it needs a live connection.
        if (tcpRepo.isConnected) tcpRepo.pairWithPin(pin)
        preferenceRepo.setAlbumSortOrder(pin)
    }

    override fun selectTable(index: Int) {
        // Unlike sendPin, nothing is sent or stored while disconnected.
        if (!tcpRepo.isConnected) return
        tcpRepo.setVolume(index)
        preferenceRepo.setCacheSize(index)
    }

    override fun retryConnection() {
        if (tcpRepo.isConnected) tcpRepo.toggleShuffle()
        // Together with runConsolePing this repeats every 5 s, because each retry schedules the
        // next, until onDestroy cancels pingJob.
        runConsolePing()
    }

    private fun onConnectionClosed() {
        try {
            // A failing close is only logged, so onDismiss is still called.
            tcpRepo.close()
        } catch (throwable: Throwable) {
            LogUtils.logThrowable(throwable)
        }
        callback.onDismiss()
    }

    private fun handleAuthRequired(response: String) {
        // A true result calls onBack; false reports the current tableCount, e.g. 0 if no table
        // count has arrived yet.
        if (tcpResultConverter.parseResultBoolean(response)) {
            callback.onBack()
        } else {
            callback.onPositionSelected(tableCount)
        }
    }

    private fun handleCheckPin(response: String) {
        val isOccupied = tcpResultConverter.parseResultBoolean(response)
        callback.onVisibilityChanged(isOccupied, tableCount)
    }

    private fun handleSetInfo(response: String) {
        // Any result other than "overcrowded" counts as success and records the current time.
        if (tcpResultConverter.parseResult(response) == "overcrowded") {
            callback.onRetry()
        } else {
            tcpRepo.isPlaying = true
            preferenceRepo.setLastUpdate(System.currentTimeMillis())
        }
    }

    private fun handleTableCount(response: String) {
        tableCount = tcpResultConverter.parseCount(response)
        preferenceRepo.setVersionCode(tableCount)
    }

    private fun runConsolePing() {
        // Cancelling first keeps only one pending ping; when called from inside the running job,
        // it cancels that job, whose delay has already finished.
        pingJob?.cancel()
        pingJob = getIoScope().launch {
            delay(5000)
            retryConnection()
        }
    }

    private fun runConsoleAuthorization() {
        authJob = getIoScope().launch {
            // Waits 100 ms after the status request, then calls skipToNext only if still
            // connected.
            delay(100)
            disconnectIfConnected()
        }
    }

    private fun disconnectIfConnected() {
        if (tcpRepo.isConnected) tcpRepo.skipToNext()
    }

}
