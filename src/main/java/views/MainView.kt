/*
 * Each member with a body is a one-line forward that keeps its arguments in order and returns the
 * target's result. An implementer supplies only the abstract members. If an implementer overrides
 * a bodied member, it replaces the forward, and the abstract target is then skipped for that call.
 * Changing a forwarding target changes what the presenter's call does on screen, because the
 * presenter uses the bodied names.
 */
package views

import app.dialog4.OrderActionDialog
import app.order.OrderResult
import app.song.ChatMessage
import app.song.OpenPage
import app.song.SongDetails
import app.song.UserProfile
import app.state2.PhotoFormat

/**
 * The main screen (MainActivity) as MainPresenter reaches it. The presenter calls it by the names
 * with bodies here; each hands on to the member MainActivity implements.
 */
interface MainView {

    /**
     * updateConnectionState passes its connection flag here as visible, along with the table
     * number.
     */
    fun showAvatarTable(visible: Boolean, tableNumber: Int)

    fun setChatVisible(isVisible: Boolean)

    fun showProgress(isNeedShow: Boolean)

    fun showBanner(pendingAction: OpenPage?)

    fun setChatCount(count: String)

    fun setQueueCount(count: String)

    fun showChatDialog(item: ChatMessage)

    fun onConsoleConnected()

    fun onConsoleError()

    fun openConnectScreen()

    fun registerSync()

    fun unregisterSync()

    fun showError(error: Int)

    fun showQueueMessageDialog(type: OrderActionDialog.OrderAction)

    fun onQueueSelected()

    /**
     * methodId receives the command string from showOrderDetails; the details, result and format
     * follow in the same order.
     */
    fun showEditOrderDialog(methodId: String, songDetails: SongDetails, result: OrderResult, format: PhotoFormat)

    fun showQueueRemoveDeny()

    fun showDenyReasonDialog(reason: String)

    fun showSongInBlackDialog(code: String)

    fun showSongMissDialog(code: String)

    fun onChatMenuSelected()

    fun showProfileInfo(profile: UserProfile)

    fun loadAvatar(profile: UserProfile)

    fun showLostWifiDialog()

    fun onDialogDismissed()

    /**
     * While disconnected the table avatar is hidden, but the table number is still handed on.
     */
    fun updateConnectionState(isConnected: Boolean, table: Int) = showAvatarTable(isConnected, table)

    fun setControlsEnabled(enabled: Boolean) = setChatVisible(enabled)

    /**
     * true shows the progress and false hides it, so reconnecting maps straight onto the progress
     * indicator.
     */
    fun setReconnecting(reconnecting: Boolean) = showProgress(reconnecting)

    fun showChatCount(count: String) = setChatCount(count)

    fun showCurrentTotal(count: String) = setQueueCount(count)

    fun showChatMessage(message: ChatMessage) = showChatDialog(message)

    fun showConnected() = onConsoleConnected()

    fun showDisconnected() = onConsoleError()

    fun showKaraokeSystems() = openConnectScreen()

    fun showLoginScreen() = registerSync()

    fun showSyncStopped() = unregisterSync()

    fun showMessage(message: Int) = showError(message)

    fun showOrderAction(action: OrderActionDialog.OrderAction) = showQueueMessageDialog(action)

    fun showOrderChange() = onQueueSelected()

    /**
     * The four arguments pass through unchanged, and command lands in methodId.
     */
    fun showOrderDetails(command: String, details: SongDetails, result: OrderResult, format: PhotoFormat) =
        showEditOrderDialog(command, details, result, format)

    fun showOrderError() = showQueueRemoveDeny()

    fun showQueueError(reason: String) = showDenyReasonDialog(reason)

    fun showSongInBlacklist(code: String) = showSongInBlackDialog(code)

    fun showSongMissing(code: String) = showSongMissDialog(code)

    fun showTableUpdated() = onChatMenuSelected()

    fun showUserInfo(profile: UserProfile) = showProfileInfo(profile)

    fun updateUserProfile(profile: UserProfile) = loadAvatar(profile)

    fun showWifiLost() = showLostWifiDialog()

    fun showWifiRestored() = onDialogDismissed()
}
