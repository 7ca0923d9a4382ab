/*
 * Shows a fixed registration-finished alert whose OK button runs the listener given through
 * setPositiveListener, and which closes on the base fragment's close broadcast.
 */
package dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import dialog2.CloseOnBroadcastFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

class RegistrationEndDialog : CloseOnBroadcastFragment() {

    private var positiveListener: DialogInterface.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // positiveListener is read once here, so it has to be set before the dialog is built; if
        // it is null the button only dismisses the dialog.
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.first_run_registration_end)
            .setTitle(R.string.first_run_forgot_dialog_title)
            .setPositiveButton(R.string.ok, positiveListener)
            .create()
    }

    /**
     * The fragment itself serves as the close callback for its base class.
     */
    override fun getCloseListener(): CloseDialogReceiver.Callback {
        return this
    }

    fun setPositiveListener(listener: DialogInterface.OnClickListener?) {
        positiveListener = listener
    }
}
