/*
 * Asks the user to confirm deleting their profile. Yes forwards to a listener registered by the
 * host and then closes the dialog, while Cancel only dismisses it.
 */
package ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import dialog2.BaseDialogFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

class DeleteProfileDialog : BaseDialogFragment() {

    private var onConfirmListener: DialogInterface.OnClickListener? = null

    /**
     * Passes this dialog itself as the close callback the base class requires, which compiles only
     * because the dialog is a CloseDialogReceiver.Callback.
     */
    override val closeDialogCallback: CloseDialogReceiver.Callback = this

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setPositiveButton(R.string.yes) { dialog, which ->
                onConfirmListener?.onClick(dialog, which)
                // Dismissal comes after the listener call, so the listener runs while the dialog
                // is still showing.
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setMessage(R.string.delete_profile)
            .create()
    }

    /**
     * The field is read when Yes is clicked, not when the dialog is built, so setting it after
     * creation still takes effect. As a plain field, it is not restored when the fragment is
     * recreated.
     */
    fun setOnConfirmListener(listener: DialogInterface.OnClickListener?) {
        onConfirmListener = listener
    }
}
