/*
 * Shows an alert that an order cannot be deleted, with a single OK button that dismisses it.
 */
package app.dialog4

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import dialog2.CloseOnBroadcastFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

class DeleteDeniedDialog : CloseOnBroadcastFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext()).setTitle(R.string.order_error)
            .setMessage(R.string.order_deny_delete).setPositiveButton(R.string.ok){ di , _ ->
                di.dismiss()
            }.create()
    }

    /**
     * Returns itself as the CloseDialogReceiver callback, so the broadcast-closing base class
     * closes this dialog.
     */
    override fun getCloseListener(): CloseDialogReceiver.Callback {
        return this
    }
}
