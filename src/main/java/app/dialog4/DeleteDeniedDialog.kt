package app.dialog4

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import dialog2.CloseOnBroadcastFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

/**
 * A one-button alert telling the user that deletion is refused. Its button only dismisses the
 * dialog.
 */
class DeleteDeniedDialog : CloseOnBroadcastFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext()).m(R.string.order_error)
            .f(R.string.order_deny_delete).k(R.string.ok){ di , _ ->
                di.dismiss()
            }.a()
    }

    override fun getCloseListener(): CloseDialogReceiver.Callback {
        return this
    }
}
