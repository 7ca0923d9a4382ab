package dialog2

import android.content.BroadcastReceiver
import android.content.IntentFilter
import androidx.fragment.app.DialogFragment
import evolution.studio.evoclubuserseries.application.utils.dismissFragmentDialog
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

/**
 * Base dialog fragment that dismisses itself when a [CloseDialogReceiver] broadcast arrives.
 */
public abstract class CloseOnBroadcastFragment : DialogFragment(), CloseDialogReceiver.Callback {

    private var closeReceiver: BroadcastReceiver? = null

    abstract fun getCloseListener(): CloseDialogReceiver.Callback

    // ── Callback implementation ────────────────────────────────────────────

    override fun onDialogClosed() {
        dismissFragmentDialog()
    }

    // ── Fragment lifecycle ─────────────────────────────────────────────────

    override fun onStart() {
        super.onStart()

        // Without a context, nothing is registered.
        val ctx = context ?: return

        // The guard keeps a repeated onStart from registering twice.
        if (closeReceiver == null) {
            val rec = CloseDialogReceiver.create(getCloseListener())
            closeReceiver = rec
            // Same action as CloseOnBroadcastDialog, so one broadcast closes both kinds.
            ctx.registerReceiver(rec, IntentFilter("PLACE_DIALOG"))
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        val ctx = context ?: return
        // If no receiver was registered, there is nothing to undo.
        val rec = closeReceiver ?: return

        ctx.unregisterReceiver(rec)
        // Cleared so the next onStart registers a new receiver.
        closeReceiver = null
    }
}
