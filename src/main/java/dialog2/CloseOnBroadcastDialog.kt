package dialog2

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import evolution.studio.evoclubuserseries.application.utils.dismissDialog
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

/**
 * Base dialog that dismisses itself when a [CloseDialogReceiver] broadcast arrives.
 *
 * Subclasses supply the callback handed to the receiver through [getCloseListener].
 * The receiver is registered in [onAttachedToWindow] and unregistered in
 * [onDetachedFromWindow].
 */
abstract class CloseOnBroadcastDialog(context: Context) : Dialog(context),
    CloseDialogReceiver.Callback {

    // ── Receiver ───────────────────────────────────────────────────────────

    private var closeReceiver: BroadcastReceiver? = null

    /** Subclass supplies the callback for the receiver. */
    abstract fun getCloseListener(): CloseDialogReceiver.Callback

    // ── Callback implementation ────────────────────────────────────────────

    override fun onDialogClosed() {
        dismissDialog()
    }

    // ── Window attachment lifecycle ────────────────────────────────────────

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The guard keeps a repeated attach from registering a second receiver.
        if (closeReceiver == null) {
            // The receiver calls the subclass's listener, not this dialog. A subclass returning
            // this routes broadcasts to onDialogClosed.
            closeReceiver = getCloseListener().let { cb ->
                CloseDialogReceiver.create(cb).also { rec ->
                    context.registerReceiver(
                        rec,
                        IntentFilter("PLACE_DIALOG")
                    )
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Cleared after unregistering, so a second detach skips the call. Unregistering an unknown
        // receiver throws IllegalArgumentException.
        closeReceiver?.let {
            context.unregisterReceiver(it)
            closeReceiver = null
        }
    }
}
