/*
 * Shows a fixed forgot-password alert with one OK button that runs the listener handed in through
 * setPositiveListener and that closes when the base fragment's broadcast receiver reports a close.
 */
package dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import dialog2.CloseOnBroadcastFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

class ForgotPasswordDialog : CloseOnBroadcastFragment() {

    private var positiveListener: DialogInterface.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The builder reads positiveListener only here, so setPositiveListener must be called
        // before the dialog is created; a later call does not change an existing dialog.
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.first_run_forgot_dialog_text)
            .setTitle(R.string.first_run_forgot_dialog_title)
            .setPositiveButton(R.string.ok, positiveListener)
            .create()
    }

    /**
     * Hands the fragment itself to the base class as the close callback.
     */
    override fun getCloseListener(): CloseDialogReceiver.Callback {
        return this
    }

    fun setPositiveListener(listener: DialogInterface.OnClickListener?) {
        positiveListener = listener
    }
}
