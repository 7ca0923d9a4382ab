/*
 * Builds and shows the dialogs around song queue orders: order results, deny reasons, chat
 * notices, lost-connection errors, queue actions, and blacklist and missing-song notices.
 * createEditOrderDialog only builds a QueueResultDialog and leaves showing it to the caller. The
 * show methods use the dialog class's simple name as tag, and showLostWifi also returns its
 * instance. Where the input maps to nothing, as with an unknown deny reason, the method returns
 * before touching any open dialog.
 */
package app.dialog

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.dialog3.ErrorDialogFragment
import app.dialog4.DeleteDeniedDialog
import app.dialog4.OrderActionDialog
import app.dialog4.OrderReasonDialog
import app.dialog4.QueueResultDialog
import app.dialog6.BlacklistDialogFragment
import app.dialog6.SongMissingDialogFragment
import app.order.OrderResult
import app.song.ChatMessage
import app.song.SongDetails
import app.state2.PhotoFormat
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.showFragmentDialog
import toolbar.ViewState

/**
 * Each show method hands an existing dialog with the same tag to dismiss() before showing a new one.
 */
class OrderDialogRouter(private val fragmentManager: FragmentManager) {

    /**
     * Maps the value from orderResult.e() to message, button text and colors; a null from e()
     * yields null, and so does any unmatched value. For "deny" the methodId picks the text:
     * "iPhone~remove_from_queue", for example, gives order_deny_delete with order_ok, a red
     * background and the default color, while an unlisted methodId gives null.
     */
    fun createEditOrderDialog(
        methodId: String,
        songDetails: SongDetails,
        orderResult: OrderResult,
        orderFormat: PhotoFormat
    ): QueueResultDialog? {
        return orderResult.e()?.let { certain ->
            when {
                // Add and change use green for both colors; remove pairs green with the default
                // color and uses the order_ok button.
                certain.equals("add") -> {
                    QueueResultDialog.Builder()
                        .withMessageAndButton(R.string.order_song_add, R.string.order_good)
                        .withBackgroundAndColor(R.color.colorGreen, R.color.colorGreen)
                        .withResult(songDetails, orderResult, orderFormat)
                        .build()
                }
                certain.equals("remove") -> {
                    QueueResultDialog.Builder()
                        .withMessageAndButton(R.string.order_song_delete, R.string.order_ok)
                        .withBackgroundAndColor(R.color.colorGreen, R.color.colorDefault)
                        .withResult(songDetails, orderResult, orderFormat)
                        .build()
                }
                certain.equals("change") -> {
                    QueueResultDialog.Builder()
                        .withMessageAndButton(R.string.order_is_change, R.string.order_good)
                        .withBackgroundAndColor(R.color.colorGreen, R.color.colorGreen)
                        .withResult(songDetails, orderResult, orderFormat)
                        .build()
                }
                certain.equals("deny") -> {
                    // Each case accepts an android id ending in 1 and an iPhone id without it; any
                    // other spelling gives null.
                    when (methodId) {
                        "android~add_to_queue1", "iPhone~add_to_queue" -> {
                            QueueResultDialog.Builder()
                                .withMessageAndButton(R.string.order_deny_add, R.string.order_sad)
                                .withBackgroundAndColor(R.color.colorRed, R.color.colorRed)
                                .withResult(songDetails, orderResult, orderFormat)
                                .build()
                        }
                        "android~change_in_queue1", "iPhone~change_in_queue" -> {
                            QueueResultDialog.Builder()
                                .withMessageAndButton(R.string.order_deny_change, R.string.order_sad)
                                .withBackgroundAndColor(R.color.colorRed, R.color.colorRed)
                                .withResult(songDetails, orderResult, orderFormat)
                                .build()
                        }
                        "android~remove_from_queue1", "iPhone~remove_from_queue" -> {
                            QueueResultDialog.Builder()
                                .withMessageAndButton(R.string.order_deny_delete, R.string.order_ok)
                                .withBackgroundAndColor(R.color.colorRed, R.color.colorDefault)
                                .withResult(songDetails, orderResult, orderFormat)
                                .build()
                        }
                        else -> null
                    }
                }
                else -> null
            }
        }
    }

    /**
     * Returns early, before dismissing anything, when menuState.itemCount equals R.id.item_chat,
     * so in that state an open chat dialog is left as it is. item.tableFrom becomes the title
     * source, and onOpenFunc runs when the user taps open.
     */
    fun showChat(menuState: ViewState, item: ChatMessage, onOpenFunc: () -> Unit) {
        if (menuState.itemCount == R.id.item_chat) return
        val found = fragmentManager.findFragmentByTag(ChatDialog::class.java.simpleName)
        (found as? DialogFragment)?.dismiss()

        val dialog = ChatDialog().apply {
            setTableAndOnOpen(item.tableFrom, onOpenFunc)
        }
        dialog.showFragmentDialog(fragmentManager, ChatDialog::class.java.simpleName)
    }

    fun showDenyReason(reason: String) {
        // The when also filters the input: an unknown reason returns from the whole method, so no
        // dialog is dismissed or shown. For example, "song_in_orders" maps to
        // order_song_in_orders.
        val res = when (reason) {
            "song_in_queue" -> R.string.order_song_in_queue
            "song_in_orders" -> R.string.order_song_in_orders
            "remove_from_queue_duplication" -> R.string.order_del_deny
            "change_in_queue_duplication" -> R.string.order_duplication
            else -> return
        }

        val found = fragmentManager.findFragmentByTag(OrderReasonDialog::class.java.simpleName)
        (found as? DialogFragment)?.dismiss()

        OrderReasonDialog().setReason(res).showFragmentDialog(
            fragmentManager,
            OrderReasonDialog::class.java.simpleName
        )
    }

    fun showLostWifi(
        onDismissListener: DialogInterface.OnDismissListener,
        onRetryListener: DialogInterface.OnClickListener
    ) : DialogFragment {
        val found = fragmentManager.findFragmentByTag(ErrorDialogFragment::class.java.simpleName)
        (found as? DialogFragment)?.dismiss()

        // Both listeners are set before show, and the instance is returned so the caller keeps a
        // handle to it after it is shown.
        val dialog = ErrorDialogFragment()
        dialog.setDismissListener(onDismissListener)
        dialog.setClickListener(onRetryListener)
        dialog.showFragmentDialog(fragmentManager, ErrorDialogFragment::class.java.simpleName)

        return dialog
    }

    /**
     * The action type is set on a fresh OrderActionDialog, and any previous one is dismissed
     * whatever its action was.
     */
    fun showQueueMessage(type: OrderActionDialog.OrderAction) {
        val found = fragmentManager.findFragmentByTag(OrderActionDialog::class.java.simpleName)
        (found as? DialogFragment)?.dismiss()

        OrderActionDialog().setAction(type).showFragmentDialog(
            fragmentManager,
            OrderActionDialog::class.java.simpleName
        )
    }

    /**
     * Takes no input, so repeated calls replace the open dialog with a new one under the same tag.
     */
    fun showQueueRemoveDeny() {
        val found = fragmentManager.findFragmentByTag(DeleteDeniedDialog::class.java.simpleName)
        (found as? DialogFragment)?.dismiss()

        DeleteDeniedDialog().showFragmentDialog(
            fragmentManager,
            DeleteDeniedDialog::class.java.simpleName
        )
    }

    /**
     * code goes to the dialog unchanged; the tag depends on the class, not on code, so a second
     * call with another code replaces the first dialog.
     */
    fun showSongInBlack(code: String) {
        val found = fragmentManager.findFragmentByTag(BlacklistDialogFragment::class.java.simpleName)
        (found as? DialogFragment)?.dismiss()

        BlacklistDialogFragment().setCode(code).showFragmentDialog(
            fragmentManager,
            BlacklistDialogFragment::class.java.simpleName
        )
    }

    /**
     * Same replace-then-show flow as showSongInBlack, using SongMissingDialogFragment.
     */
    fun showSongMiss(code: String) {
        val found = fragmentManager.findFragmentByTag(SongMissingDialogFragment::class.java.simpleName)
        (found as? DialogFragment)?.dismiss()

        SongMissingDialogFragment().setCode(code).showFragmentDialog(
            fragmentManager,
            SongMissingDialogFragment::class.java.simpleName
        )
    }
}
