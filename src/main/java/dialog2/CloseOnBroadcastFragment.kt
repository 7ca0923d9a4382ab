package dialog2

import android.content.BroadcastReceiver
import android.content.IntentFilter
import androidx.fragment.app.c_2
import evolution.studio.evoclubuserseries.application.utils.dismissFragmentDialog
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

/**
 * Base dialog fragment that dismisses itself when a [CloseDialogReceiver] broadcast arrives.
 */
public abstract class CloseOnBroadcastFragment : c_2(), CloseDialogReceiver.Callback {

    private var closeReceiver: BroadcastReceiver? = null

    abstract fun getCloseListener(): CloseDialogReceiver.Callback

    // ── Callback implementation ────────────────────────────────────────────

    override fun onDialogClosed() {
        dismissFragmentDialog(this)
    }

    // ── Fragment lifecycle ─────────────────────────────────────────────────

    override fun U3() {
        super.U3()

        // Without a context, nothing is registered.
        val ctx = F2() ?: return

        // The guard keeps a repeated U3 from registering twice.
        if (closeReceiver == null) {
            val rec = CloseDialogReceiver.create(getCloseListener())
            closeReceiver = rec
            // Same action as CloseOnBroadcastDialog, so one broadcast closes both kinds.
            ctx.registerReceiver(rec, IntentFilter("PLACE_DIALOG"))
        }
    }

    override fun C3() {
        super.C3()

        val ctx = F2() ?: return
        // If no receiver was registered, there is nothing to undo.
        val rec = closeReceiver ?: return

        ctx.unregisterReceiver(rec)
        // Cleared so the next U3 registers a new receiver.
        closeReceiver = null
    }
}
