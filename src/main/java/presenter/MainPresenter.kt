/*
 * Drives the main screen from the state of a TCP link to a console. Otto bus events (open, close,
 * failure, raw text) and screen lifecycle calls update a set of boolean flags and push results to
 * the MainView callback. Incoming text goes through handleTcpMessage, which routes it by its
 * parsed id to handlers for ping, pin check, queue data, table info and queue changes. User
 * actions such as sendQueue, sendSong and updateItem reach tcpRepo only while isVisible is true.
 * Four main-looper Handlers hold delayed work, onRefresh clears all four, and Rx subscriptions are
 * added to the inherited disposables.
 */
package presenter

import android.os.Handler
import android.os.Looper
import api.ApiService
import app.dialog4.OrderActionDialog
import app.json2.ApiResponseParser
import app.json2.JsonResponseParser
import app.library.model.DeviceId
import app.presentation.SettingsView
import views.MainView
import app.remote.RemoteControl
import app.session.SessionProvider
import app.settings.AppSettings
import app.song.ChatMessage
import app.song.Console
import app.song.Playlist
import app.song.Song
import app.song.SongDetails
import app.song.SongEntry
import app.song.SongQueue
import app.song.UserProfile
import app.state2.PhotoFormat
import com.squareup.otto.Subscribe
import com.google.firebase.crashlytics.ktx.setCustomKeys
import app.presenter.view2.MainView as MainPresenterContract
import data.db.DatabaseRepository
import device.DeviceRepository
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.getCrashlytics
import evolution.studio.evoclubuserseries.application.utils.LogUtils.logConsole
import evolution.studio.evoclubuserseries.application.utils.LogUtils.logThrowable
import okhttp3.Response as ServerResponse
import app.order.OrderResult
import view.QueueView
import storage.FileManager
import usecase.CacheSongIdsUseCase
import values.EmptyMarker
import values.Message
import values.Notice
import values.NoOpMarker
import values.SingletonMarker
import java.io.IOException

/**
 * Every collaborator is passed in. All UI output goes through callback, chat and settings text
 * goes through consoleDelegator, and every remote command goes through tcpRepo.
 */
class MainPresenter(
    private val callback: MainView,
    private val cacheSongIdsUseCase: CacheSongIdsUseCase,
    private val getUserProfileUseCase: SessionProvider,
    private val jsonConverter: ApiResponseParser,
    private val preferenceRepo: AppSettings,
    private val dbRepo: DatabaseRepository,
    private val deviceRepo: DeviceRepository,
    private val fileRepo: FileManager,
    private val serverRepo: ApiService,
    private val androidKey: DeviceId,
    private val consoleDelegator: SettingsView,
    private val tcpRepo: RemoteControl,
    private val tcpResultConverter: JsonResponseParser
) : BasePresenter(), MainPresenterContract {
    companion object {
        /**
         * Prefix for the log lines written through logConsole.
         */
        private val TAG = MainPresenter::class.java.simpleName
    }
    /**
     * Set by setQueueView or through listener. While it is null, queue refreshes and queue data
     * updates are dropped.
     */
    private var queueView: QueueView? = null
    /**
     * Read once in init. It is replaced only when onNotifyProfile loads a profile that is not
     * equal to it, and it is exposed as user.
     */
    private var tableState: UserProfile? = null
    /**
     * Gains one entry for each server info that tcpConsoleReceived can parse. Nothing in this
     * class removes entries, and showKaraokeSystems shows the list only when it is non-empty.
     */
    private val receivedSongs: MutableList<Console> = mutableListOf()
    /**
     * Each Handler holds one kind of delayed task, so removeCallbacksAndMessages(null) on one
     * cancels only that kind: heartbeat every 5 s, reconnect retry after 3 s, first direct connect
     * after 1 s, post-open command after 1 s.
     */
    private val heartbeatHandler = Handler(Looper.getMainLooper())
    private val reconnectHandler = Handler(Looper.getMainLooper())
    private val tableHandler = Handler(Looper.getMainLooper())
    private val connectedHandler = Handler(Looper.getMainLooper())

    /**
     * Set after a set_info reply and cleared by onPause and resetFlags. While it is set and no
     * queueView is attached, each ping calls onStart again.
     */
    private var queueRequested = false
    /**
     * reconnecting and reconnectStartTime let updateItem show a wait message, not the systems
     * list, for 10 s after connectToTcp. An open or close event clears the flag.
     */
    private var reconnecting = false
    private var reconnectStartTime = 0L
    /**
     * Set by onReconnect. The next open or close event clears it and chooses the restored or
     * disconnected message.
     */
    private var connectionRestoring = false
    /**
     * Cleared by onCloseMenu and restored by resetFlags. While it is false, showKaraokeSystems
     * shows nothing.
     */
    private var queueReady = true
    /**
     * Lets the heartbeat show error_connect_to_console once. It is re-armed only by resetFlags.
     */
    private var connectReady = true
    /**
     * Only ever set to false, so the broadcast connect in autoConnectToPro is tried at most once
     * per presenter.
     */
    private var proConnectPending = true

    /**
     * Time in ms of the last ping. Zero means no ping since the last reset or pause, and the
     * heartbeat never treats that as stale.
     */
    private var lastPongTime = 0L
    /**
     * Set by sendQueue. handleOrderAdded reads it to choose REMOVE over ADD, then clears it.
     */
    private var orderPending = false
    /**
     * sendSong sets songPending and stores pendingSong. The next updateItem uses them to send
     * changeSong in place of playSong.
     */
    private var songPending = false
    private var pendingSong: SongQueue? = null

    /**
     * Set true only in autoConnectToPro and cleared only by a failed pin check. It guards most
     * writes to tcpRepo.isPlaying.
     */
    private var tcpInitialised = false
    /**
     * True after a direct connect to the saved address. tcpConnectionOpen then sends skipToNext in
     * place of setVolume, and showProgress clears it on its reconnect path.
     */
    private var tableSelected = false
    /**
     * Starts true, so bus events and TCP text are mostly ignored until showProgress runs.
     */
    private var viewPaused = true
    /**
     * Last count given to setTotal. It is cleared on lost connection, message failure and
     * resetFlags.
     */
    private var currentTotal = ""

    init {
        // The profile is read once at construction so that user has a value before any callback
        // arrives.
        tableState = loadTableState()
    }

    private fun loadTableState(): UserProfile = getUserProfileUseCase()

    /**
     * A count that parses marks the reply as good: the raw text goes to the queue view and the
     * count to the total. If the count is null, the link is treated as lost.
     */
    private fun handleQueueData(response: String) {
        val queueCount: Int? = tcpResultConverter.parseResultCount(response)
        if (queueCount != null) {
            queueView?.updateQueueData(response)
            callback.showCurrentTotal(queueCount.toString())
        } else {
            onLostConnection()
        }
    }

    override fun onSyncRegister() {
        callback.showLoginScreen()
    }

    /**
     * Returns the absolute path, or null when getFile finds no file.
     */
    override fun getTitle(): String? = fileRepo.getFile("dictionary.rtb")?.absolutePath

    override fun onChatCount(count: String) {
        callback.showChatCount(count)
    }

    /**
     * Returns true or false for membership, or null when the parser returns null or throws. A
     * throw is logged, not passed on.
     */
    override fun validate(uuid: String): Boolean? {
        val fileContent = fileRepo.readFile("collections.txt")
        return try {
            jsonConverter.parseCollectionUuids(fileContent)?.contains(uuid)
        } catch (e: Throwable) {
            logThrowable(e)
            null
        }
    }

    /**
     * Compared with ==, so a profile that is equal to the current one causes no UI calls.
     */
    override fun onNotifyProfile() {
        val tableProfile = loadTableState()
        if (user == tableProfile) return

        tableState = tableProfile
        callback.showUserInfo(tableProfile)
        callback.updateUserProfile(tableProfile)
    }

    /**
     * Records the pong time that the heartbeat checks and marks tcpRepo ready again after a stale
     * tick. If a queue was asked for before any view was attached, it is asked for again.
     */
    private fun handlePing() {
        lastPongTime = System.currentTimeMillis()
        if (tcpInitialised) {
            tcpRepo.setReady(true)
        }
        if (queueRequested && queueView == null) {
            onStart()
        }
    }

    /**
     * Mirrors songPending. It is true from sendSong until hideProgress or handleOrderAdded clears
     * it.
     */
    override val isLoggedIn: Boolean
        get() = songPending

    override fun onSyncUnregister() {
        callback.showSyncStopped()
    }

    /**
     * Screen-resume path: clears viewPaused, may start an automatic connect, then draws the
     * connection state from isVisible.
     */
    override fun showProgress() {
        logConsole("$TAG: onScreenResume")
        viewPaused = false
        val songTable = preferenceRepo.getCacheVersion()
        autoConnectToPro(songTable)
        // Read after autoConnectToPro. When that call starts a connect it first writes isPlaying =
        // false, so on that pass the controls start disabled until tcpConnectionOpen.
        val isConnected = isVisible()
        callback.updateConnectionState(isConnected, songTable)
        callback.setControlsEnabled(isConnected)
        callback.showCurrentTotal(if (isConnected) currentTotal else "")

        if (isConnected) {
            // Re-registers the chat count listener only while connected. Otherwise the count is
            // blanked.
            onReset()
        } else {
            callback.showChatCount("")
        }

        val consoleUrl = preferenceRepo.getAvatarUrl()
        // With a saved address and isPlaying still set, the link is reopened. The heartbeat is
        // cancelled before it restarts so that only one 5 s loop runs.
        if (consoleUrl.isNotEmpty() && tcpRepo.isPlaying) {
            tableSelected = false
            if (tcpInitialised) {
                tcpRepo.isPlaying = false
                tcpRepo.connectTo(consoleUrl)
            }
            heartbeatHandler.removeCallbacksAndMessages(null)
            checkConnectionHeartbeat()
        }
    }

    override fun hideProgress() {
        // Clears only the flag. pendingSong stays, but updateItem then plays the song rather than
        // changing it.
        songPending = false
    }

    /**
     * Does nothing for non-premium users. Otherwise it turns ads off and shows the banner parsed
     * from the history reply. Errors are only logged.
     */
    override fun onLogout() {
        if (!preferenceRepo.isPremium()) return
        preferenceRepo.setShowAds(false)
        val historySubscription = serverRepo.fetchHistory()
            .subscribe({
                onUserProfileLoaded(it!!)
            }, {
                onUserProfileError(it)
            })
        disposables.add(historySubscription)
    }

    override fun setTotal(count: String) {
        currentTotal = count
        callback.showCurrentTotal(count)
    }

    /**
     * Does nothing if already connected. The flag makes the next open or close event report the
     * outcome and clear the reconnecting indicator.
     */
    override fun onReconnect() {
        if (tcpRepo.isConnected) return
        connectionRestoring = true
        callback.setReconnecting(true)
        connectToTcp()
    }

    /**
     * Ignored while paused, and acts only when a session was started and the saved value is
     * non-zero. resetFlags runs first so that showProgress redraws without a stale total or pong
     * time.
     */
    override fun onConnected() {
        if (viewPaused) return
        logConsole("$TAG: wifiConnected")
        if (tcpInitialised && preferenceRepo.getCacheVersion() != 0) {
            resetFlags()
            showProgress()
            connectToTcp()
            callback.showWifiRestored()
        }
    }

    override fun onCloseMenu() {
        queueReady = false
    }

    override fun onConsoleMessageSent(item: ChatMessage) {
        tcpRepo.addItem(item)
    }

    /**
     * Runs 3 s after connectToTcp. If the link came back in the meantime, nothing is sent.
     */
    private fun retryTcpConnect() {
        if (tcpInitialised && !tcpRepo.isConnected) {
            tcpRepo.connectTo(preferenceRepo.getAvatarUrl())
        }
    }

    private fun onUserProfileLoaded(response: ServerResponse) {
        callback.showBanner(jsonConverter.parseBanner(response))
    }

    private fun onUserProfileError(e: Throwable) {
        logError(e)
    }

    /**
     * Closes the link before release. It then cancels all four Handlers so that no delayed task
     * touches tcpRepo afterwards.
     */
    override fun onRefresh() {
        if (tcpInitialised) {
            tcpRepo.close()
        }
        release()
        heartbeatHandler.removeCallbacksAndMessages(null)
        reconnectHandler.removeCallbacksAndMessages(null)
        tableHandler.removeCallbacksAndMessages(null)
        connectedHandler.removeCallbacksAndMessages(null)
    }

    override fun showError(table: String) {
        preferenceRepo.setTheme(table)
        callback.showTableUpdated()
    }

    /**
     * When connected, it asks the remote for the queue with the saved value. Otherwise it only
     * redraws the local queue view, if one is attached.
     */
    override fun onStart() {
        logConsole("MainPresenter updateQueue()")
        if (isVisible()) {
            tcpRepo.seek(preferenceRepo.getCacheVersion())
        } else {
            queueView?.refreshQueue()
        }
    }

    /**
     * Each resume writes the crash keys and clears the per-connection flags. It shows the login
     * screen when either preference is set.
     */
    override fun onResume() {
        updateCrashKeys()
        resetFlags()
        cacheSongIdsUseCase()
        if (preferenceRepo.isOffline() || preferenceRepo.isDarkTheme()) {
            callback.showLoginScreen()
        }
    }

    private fun updateCrashKeys() {
        getCrashlytics().setCustomKeys {
            key("SERVER", preferenceRepo.playerName)
            key("DB_VERSION", preferenceRepo.getPageSize())
        }
    }

    /**
     * All three must hold. A session started by autoConnectToPro but not yet opened still reads
     * false.
     */
    override fun isVisible(): Boolean = tcpInitialised && tcpRepo.isConnected && tcpRepo.isPlaying
    override fun setQueueView(queueView: QueueView) {
        this.queueView = queueView
    }

    /**
     * Delegates to the queueView property, so reads and writes through listener and through
     * setQueueView hit the same field.
     */
    override var listener: QueueView? by ::queueView

    override fun refresh() = onStart()

    /**
     * Marks the order as pending so that the later order_added reply is shown as REMOVE.
     */
    override fun sendQueue(songQueue: SongQueue) {
        if (isVisible()) {
            orderPending = true
            tcpRepo.setSongQueue(preferenceRepo.getCacheVersion(), songQueue)
        } else {
            queueView?.refreshQueue()
        }
    }

    /**
     * Sends nothing. It only stores the song for the next updateItem call.
     */
    override fun sendSong(song: SongQueue) {
        if (isVisible()) {
            songPending = true
            pendingSong = song
        } else {
            queueView?.refreshQueue()
        }
    }

    override val user: UserProfile?
        get() = tableState

    override fun isEmpty(): Boolean = preferenceRepo.isLoggedIn()
    /**
     * Zeroing lastPongTime keeps the first heartbeat after resume from measuring the gap across
     * the pause.
     */
    override fun onPause() {
        logConsole("$TAG: viewPaused")
        viewPaused = true
        queueRequested = false
        lastPongTime = 0L
    }

    /**
     * Three outcomes. If connected and ready, it plays or changes the song and posts the order. If
     * a reconnect started under 10 s ago, it shows a wait message. Otherwise it shows the systems
     * list. Example: connectToTcp at t, tap at t+4000 gives 4000 < 10000 and the message; a tap at
     * t+12000 gives the list.
     */
    override fun updateItem(song: Song, temp: Int, tone: Int, time: Int) {
        if (isVisible() && tcpRepo.isReady()) {
            val songTable = preferenceRepo.getCacheVersion()
            if (songPending) {
                // If songPending is set but no song is stored, it returns before anything is
                // played or posted.
                val currentPending = pendingSong ?: return
                pendingSong = null
                tcpRepo.changeSong(songTable, currentPending, song, temp, tone, time)
            } else {
                tcpRepo.playSong(songTable, song, temp, tone, time)
            }
            val songEntry = SongEntry.Builder()
                .setSongId(song.id)
                .setSongCode(temp.toString())
                .setTemp(tone)
                .setTone(time)
                .setTime(1)
                .build()

            postSongOrder(songEntry)
        } else if (reconnecting && System.currentTimeMillis() - reconnectStartTime < 10000L) {
            callback.showMessage(R.string.message)
        } else {
            callback.showKaraokeSystems()
        }
    }


    /**
     * When offline it goes straight to the login screen. When online it sends the entry, ignores
     * the reply, and errors also lead to the login screen.
     */
    private fun postSongOrder(songEntry: SongEntry) {
        dbRepo.containsItem(songEntry)

        if (deviceRepo.isOnline()) {
            // The server response is not used
            val orderSubscription = serverRepo.updateSongOrder(songEntry)
                .subscribe({ }) { e: Throwable ->
                    onPostOrderError(
                        e
                    )
                }
            disposables.add(orderSubscription)
        } else {
            callback.showLoginScreen()
        }
    }

    private fun onPostOrderError(e: Throwable) {
        logError(e)
        callback.showLoginScreen()
    }

    override fun onNext() {
        callback.showCurrentTotal(currentTotal)
    }

    override fun onClear() {
        preferenceRepo.setShowAds(false)
    }

    private fun resetFlags() {
        queueReady = true
        connectReady = true
        queueRequested = false
        lastPongTime = 0L
        currentTotal = ""
    }

    /**
     * The link counts as stale when more than 5100 ms have passed since a recorded ping. Example:
     * a ping at t checked at t+5000 is fine, while a check at t+10000 gives 10000 > 5100. The
     * message appears once until resetFlags. setReady(false) is undone by the next ping.
     */
    private fun checkConnectionHeartbeat() {
        if (isVisible()) {
            if (!viewPaused) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastPongTime > 5100L && lastPongTime > 0) {
                    if (connectReady && tcpRepo.isReady() && deviceRepo.getDeviceCount() > 0) {
                        connectReady = false
                        callback.showMessage(R.string.error_connect_to_console)
                    }
                    tcpRepo.setReady(false)
                }
            }
            // Called on every connected tick, paused or not.
            tcpRepo.toggleShuffle()
        }
        // Reschedules itself every 5 s whatever the state, so the loop ends only when
        // heartbeatHandler is cleared.
        heartbeatHandler.postDelayed({ this.scheduleHeartbeat() }, 5000L)
    }


    /**
     * Checks run in this order: an error key first, then a reply with no status, then any reason
     * other than "autoDeny" opens the order details. "autoDeny" itself is shown as a duplication
     * error.
     */
    private fun handleQueueChange(command: String, response: String) {
        // A reply whose status cannot be parsed is dropped silently.
        val songStatus = tcpResultConverter.parseSongStatus(response) ?: return
        val songKey = songStatus.error
        when {
            songKey != null -> {
                handleOrderResult(songKey, songStatus)
            }
            songStatus.status == null -> {
                orderPending = false
                callback.showOrderError()
            }
            songStatus.reason != "autoDeny" -> {
                checkOrderDetails(command, songStatus)
            }
            else -> {
                callback.showQueueError("remove_from_queue_duplication")
            }
        }
    }

    /**
     * Two keys get their own screens with the song id. Any other key is shown as a queue error
     * under its own name.
     */
    private fun handleOrderResult(fileId: String, songStatus: OrderResult) {
        if (fileId == "song_in_blacklist") {
            callback.showSongInBlacklist(songStatus.songId)
        } else if (fileId == "song_missing") {
            callback.showSongMissing(songStatus.songId)
        } else {
            callback.showQueueError(fileId)
        }
    }

    /**
     * Chained lookups: artist by code, then profile for the same id, then showOrderDetails. A
     * failure at either step is only logged, so the user sees nothing.
     */
    private fun checkOrderDetails(command: String, songStatus: OrderResult) {
        val itemId = songStatus.code.toString()
        val detailsSubscription = dbRepo.observeArtistById(itemId)
            .subscribe({ response2 -> fetchOrderDetails(itemId, command, songStatus, response2) }
            ) { e -> onCheckOrderError(e) }
        disposables.add(detailsSubscription)
    }

    private fun onCheckOrderError(e: Throwable) {
        logError(e)
    }

    private fun fetchOrderDetails(songId: String, command: String, songStatus: OrderResult, bans: SongDetails) {
        val detailsSubscription = dbRepo.observeArtistProfile(songId)
            .subscribe({ profile ->
                onOrderDetails(command, bans, songStatus, profile)
            }
            ) { e -> onOrderDetailsError(e) }

        disposables.add(detailsSubscription)
    }

    private fun onOrderDetails(command: String, deny: SongDetails, songStatus: OrderResult, profile: PhotoFormat) {
        callback.showOrderDetails(command, deny, songStatus, profile)
    }

    private fun onOrderDetailsError(e: Throwable) {
        logError(e)
    }

    /**
     * Gated by queueReady so that it shows nothing after onCloseMenu until the next resetFlags.
     */
    private fun showKaraokeSystems() {
        logConsole(TAG + ": showKaraokeSystems() size = " + receivedSongs.size)
        if (queueReady && receivedSongs.isNotEmpty()) {
            callback.showKaraokeSystems()
        }
    }

    /**
     * Cancels any pending retry first, so calls made in quick succession collapse into one attempt
     * 3 s after the last call.
     */
    private fun connectToTcp() {
        logConsole("MainPresenter reConnectToTCP()")
        reconnecting = true
        reconnectStartTime = System.currentTimeMillis()
        if (tcpInitialised) {
            tcpRepo.isPlaying = false
        }
        reconnectHandler.removeCallbacksAndMessages(null)
        reconnectHandler.postDelayed({ this.retryTcpConnect() }, 3000L)
    }

    /**
     * Gives postDelayed a target that starts the next heartbeat check.
     */
    private fun scheduleHeartbeat() {
        checkConnectionHeartbeat()
    }

    /**
     * playPrevious runs inside try so that a throw is logged and the UI is still cleared.
     */
    private fun onLostConnection() {
        logConsole("$TAG: lostConnectionForever")
        if (tcpInitialised && tcpRepo.isPlaying) {
            try {
                tcpRepo.isPlaying = false
                tcpRepo.playPrevious()
            } catch (e: Throwable) {
                logThrowable(e)
            }
        }
        currentTotal = ""
        callback.showCurrentTotal("")
        callback.showChatCount("")
        callback.updateConnectionState(false, preferenceRepo.getCacheVersion())
        callback.setControlsEnabled(false)
    }

    private fun handleCheckPin(response: String) {
        val songTable = preferenceRepo.getCacheVersion()
        // A true result sends setVolume with the saved table. Otherwise the session is torn down,
        // the heartbeat stops and cache size is set to 0 before autoConnectToPro runs again.
        if (tcpResultConverter.parseResultBoolean(response)) {
            tcpRepo.setVolume(songTable)
        } else {
            if (tcpInitialised) {
                logConsole("$TAG tcpInitialised set false")
                // tcpInitialised must be false here, or autoConnectToPro at the end would return
                // at its first guard.
                tcpInitialised = false
                tcpRepo.isPlaying = false
                tcpRepo.playPrevious()
            }
            callback.updateConnectionState(false, songTable)
            callback.setControlsEnabled(false)
            heartbeatHandler.removeCallbacksAndMessages(null)
            preferenceRepo.setCacheSize(0)
            autoConnectToPro(songTable)
        }
    }
    /**
     * Checks run in a fixed order. Empty or ignore ids may refresh the queue or the now-playing
     * line. receive_message is handled even while paused. Other text is then dropped while paused.
     * This device's own send_message echo is passed on whole, and only then is the id dispatched.
     */
    private fun handleTcpMessage(text: String) {
        val id = tcpResultConverter.parseId(text)
        if (id.isEmpty() || id == "ignore") {
            if (id == "ignore" && tcpResultConverter.parseParamsIsNull(text)){
                onStart()
            }
            if (text.contains("set_currently_playing")){
                queueView?.showCurrentlyPlaying(text)
            }
            return
        }
        if (text.contains("receive_message")) {
            // The unread count is read once the message is stored.
            consoleDelegator.fetchSettings(text) {
                callback.showChatMessage(it)
                onReset()
            }
            return
        }
        if (viewPaused) return
        // The echo is recognised by this device's hashed id inside the quoted key.
        if (text.contains("\"Android~send_message${androidKey.hashedId}\"")) {
            consoleDelegator.parseJson(text)
            return
        }
        when (id) {
            "is_authorization_required" -> {
                consoleDelegator.showMessage(text)
                return
            }
            "ping" -> {
                handlePing()
                return
            }
            "check_pin" -> {
                handleCheckPin(text)
                return
            }
            "get_queue_data" -> {
                handleQueueData(text)
                return
            }
            "set_info" -> {
                handleSetInfo(text)
                return
            }
            "change_in_queue_duplication" -> {
                callback.showQueueError("change_in_queue_duplication")
                return
            }
            "order_added" -> {
                handleOrderAdded()
                return
            }
            "android~remove_from_queue1",
            "android~add_to_queue1",
            "android~change_in_queue1" -> handleQueueChange(id, text)
            else -> when {
                // iPhone ids are matched by substring. Example: the id iPhone~add_to_queue5 misses
                // every exact case and is passed on as iPhone~add_to_queue.
                id.contains("iPhone~add_to_queue") -> {
                    handleQueueChange("iPhone~add_to_queue", text)
                }
                id.contains("iPhone~change_in_queue") -> {
                    handleQueueChange("iPhone~change_in_queue", text)
                }
                id.contains("iPhone~remove_from_queue") -> {
                    handleQueueChange("iPhone~remove_from_queue", text)
                }
            }
        }

    }

    /**
     * songPending gives CHANGE. Otherwise orderPending picks REMOVE over ADD. Both flags are then
     * cleared, but pendingSong is left as it is.
     */
    private fun handleOrderAdded() {
        if (isLoggedIn) {
            callback.showOrderAction(OrderActionDialog.OrderAction.CHANGE)
            callback.showOrderChange()
        } else {
            val action =
                if (orderPending) OrderActionDialog.OrderAction.REMOVE else OrderActionDialog.OrderAction.ADD
            callback.showOrderAction(action)
        }
        orderPending = false
        songPending = false
    }

    /**
     * A reply containing Table number is treated as a lost link. Otherwise the queue is asked for
     * and the time is stored, and autoConnectToPro measures its 12-hour window from that time.
     */
    private fun handleSetInfo(response: String) {
        if (response.contains("Table number")) {
            onLostConnection()
        } else {
            onStart()
            queueRequested = true
            preferenceRepo.setLastUpdate(System.currentTimeMillis())
        }
    }

    /**
     * Does nothing once a session has started or while Wi-Fi is off. Example: a last update 9 h
     * ago gives 32400000 < 43200000 and a direct connect after 1 s. At 13 h the gap is 46800000,
     * so it falls back to the one-time broadcast connect.
     */
    private fun autoConnectToPro(songTable: Int) {
        val consoleUrl = preferenceRepo.getAvatarUrl()
        logConsole("MainPresenter autoConnectToPro() = $consoleUrl, table = $songTable")
        if (tcpInitialised || !deviceRepo.isWifiEnabled()) return

        val currentTime = System.currentTimeMillis()
        val lastUpdate: Long = preferenceRepo.lastUpdate
        // The saved console address is reused for 12 hours
        if (consoleUrl.isNotEmpty() && songTable != 0 && currentTime - lastUpdate < 43200000L) {
            logConsole("MainPresenter tcpInitialised set true")
            tableSelected = true
            // Set before the delayed connect, so a second call within that second returns at the
            // guard.
            tcpInitialised = true
            tcpRepo.isPlaying = false
            tableHandler.postDelayed({ tcpRepo.connectTo(consoleUrl) }, 1000L)
        } else if (proConnectPending) {
            try {
                // Cleared before connecting, so an attempt that throws is not retried either.
                proConnectPending = false
                tcpRepo.connect(deviceRepo.broadcastAddress())
            } catch (e: IOException) {
                logThrowable(e)
            }
        }

    }

    override fun onPageShown() {
        onStart()
    }

    /**
     * Releases consoleDelegator along with the base presenter's resources.
     */
    override fun release() {
        super.release()
        consoleDelegator.release()
    }

    /**
     * Returns the saved cache version, the same value passed as the table elsewhere.
     */
    override val count: Int
        get() = preferenceRepo.getCacheVersion()

    /**
     * Registers a new chat count listener on each call. The listener forwards every update to the
     * screen.
     */
    override fun onReset() {
        consoleDelegator.setServerUrlListener {
            callback.showChatCount(it)
        }
    }

    /**
     * Ignored while paused. With Wi-Fi on it schedules a reconnect, and a reconnect started from
     * onReconnect is reported as disconnected.
     */
    @Subscribe
    fun tcpConnectionClose(event: EmptyMarker) {
        if (viewPaused) return
        logConsole("$TAG: tcpConnectionClose")
        reconnecting = false
        if (deviceRepo.isWifiEnabled()) {
            connectToTcp()
        }
        if (connectionRestoring) {
            connectionRestoring = false
            callback.setReconnecting(false)
            callback.showDisconnected()
        }
    }

    /**
     * After 1 s it sends skipToNext on the saved-address path and setVolume otherwise. The
     * heartbeat restarts from scratch so that only one loop runs.
     */
    @Subscribe
    fun tcpConnectionOpen(event: NoOpMarker) {
        if (viewPaused) return
        logConsole("$TAG: tcpConnectionOpen()")
        reconnecting = false
        reconnectStartTime = 0L
        if (tcpInitialised) {
            tcpRepo.stop()
        }
        val songTable = preferenceRepo.getCacheVersion()
        connectedHandler.postDelayed({
            if (tableSelected) {
                tcpRepo.skipToNext()
            } else {
                tcpRepo.setVolume(songTable)
            }
        }, 1000L)
        if (tcpInitialised) {
            tcpRepo.isPlaying = true
        }
        callback.updateConnectionState(true, songTable)
        callback.setControlsEnabled(true)
        callback.showConnected()
        onReset()
        heartbeatHandler.removeCallbacksAndMessages(null)
        checkConnectionHeartbeat() // Start heartbeat
        if (connectionRestoring) {
            connectionRestoring = false
            callback.setReconnecting(false)
            callback.showMessage(R.string.connection_restore)
        }
    }

    /**
     * The special string shows the systems list. Any other text is parsed as server info and kept,
     * and text that cannot be parsed is dropped.
     */
    @Subscribe
    fun tcpConsoleReceived(event: Message) {
        if (viewPaused) return
        logConsole(TAG + ": tcpMessageReceived = " + event.message)
        if (event.message == "EVENT_SHOW_KARAOKE_SYSTEMS") {
            showKaraokeSystems()
        } else {
            val console = tcpResultConverter.parseServerInfo(event.message) ?: return
            receivedSongs.add(console)
        }
    }

    /**
     * Closes a live session, stops the heartbeat and blanks the total and chat count. It does not
     * start a reconnect itself.
     */
    @Subscribe
    fun tcpMessageFailed(event: SingletonMarker){
        if (viewPaused) return
        logConsole(TAG + ": tcpMessageFailed = " + event.name)
        if (tcpInitialised && tcpRepo.isPlaying) {
            tcpRepo.isPlaying = false
            tcpRepo.close()
        }
        heartbeatHandler.removeCallbacksAndMessages(null)
        currentTotal = ""
        callback.showCurrentTotal("")
        callback.showChatCount("")
    }

    /**
     * Not gated by viewPaused here. handleTcpMessage lets ignore ids and receive_message through
     * while paused.
     */
    @Subscribe
    fun tcpMessageReceived(event: Notice) {
        logConsole("$TAG: tcpMessageReceived = ${event.message}")
        if (tcpInitialised) {
            tcpRepo.stop()
        }
        handleTcpMessage(event.message)
    }
    /**
     * Reads the stored collections file on every call and returns the matching playlist, or null.
     */
    override fun findItem(uuid: String): Playlist? {
        val fileContent = fileRepo.readFile("collections.txt")
        return jsonConverter.findCollectionByUuid(uuid, fileContent)
    }

    /**
     * Ignored while paused. The heartbeat always stops, and the link is closed and the screen
     * updated only when a session was started.
     */
    override fun onDisconnected() {
        if (viewPaused) return
        logConsole("$TAG: wifiDisconnected")
        heartbeatHandler.removeCallbacksAndMessages(null)
        if (tcpInitialised) {
            tcpRepo.close()
            callback.updateConnectionState(false, preferenceRepo.getCacheVersion())
            callback.setControlsEnabled(false)
            callback.showDisconnected()
            callback.showWifiLost()
        }

    }
}
