/*
 * Builds an exit confirmation dialog whose yes button runs a listener set from outside and whose
 * cancel button just dismisses. The fragment is its own CloseDialogReceiver callback, returned by
 * getCloseListener.
 */
package app.dialog3

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import dialog2.CloseOnBroadcastFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

class ExitDialogFragment : CloseOnBroadcastFragment() {

    private val closeListener: CloseDialogReceiver.Callback = this

    /**
     * Read only when onCreateDialog runs, so set it before the dialog is created; as a plain field
     * it is lost if the fragment is recreated.
     */
    private var positiveListener: DialogInterface.OnClickListener? = null

    private fun dismissDialog(di: DialogInterface, i: Int) = di.dismiss()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setMessage(R.string.exit)
            .setPositiveButton(R.string.yes, positiveListener)
            .setNegativeButton(R.string.cancel, this::dismissDialog)
            .create()
    }

    override fun getCloseListener(): CloseDialogReceiver.Callback = closeListener

    fun setPositiveListener(listener: DialogInterface.OnClickListener?) {
        positiveListener = listener
    }
}
