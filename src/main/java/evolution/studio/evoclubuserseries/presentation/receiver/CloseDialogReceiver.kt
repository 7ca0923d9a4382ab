/*
 * Forwards every broadcast it receives to Callback.onDialogClosed and ignores the intent's
 * contents; create wires the callback through the fluent setCallback.
 */
package evolution.studio.evoclubuserseries.presentation.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class CloseDialogReceiver : BroadcastReceiver() {

    interface Callback {
        fun onDialogClosed()
    }

    companion object {
        fun create(callback: Callback): BroadcastReceiver {
            return CloseDialogReceiver().setCallback(callback)
        }
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback): CloseDialogReceiver {
        this.callback = callback
        return this
    }

    /**
     * Without a prior setCallback call, the broadcast is dropped without any effect.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        callback?.onDialogClosed()
    }
}
