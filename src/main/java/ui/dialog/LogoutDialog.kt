/*
 * Asks the user to confirm logging out. The Yes button goes straight to a listener set by the
 * host, while No only dismisses the dialog.
 */
package ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import dialog2.BaseDialogFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

class LogoutDialog : BaseDialogFragment() {

    private var onConfirmListener: DialogInterface.OnClickListener? = null

    override val closeDialogCallback: CloseDialogReceiver.Callback = this

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setMessage(R.string.settings_logout_dialog_text)
            .setPositiveButton(R.string.yes, onConfirmListener)
            .setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
            .create()
    }

    /**
     * This value is stored only in a field, so it is lost if the fragment is recreated.
     */
    fun setOnConfirmListener(listener: DialogInterface.OnClickListener?) {
        onConfirmListener = listener
    }
}
