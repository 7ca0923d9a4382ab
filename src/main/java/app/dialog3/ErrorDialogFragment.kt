/*
 * Builds an error dialog with retry and close buttons from app resources. Retry passes the click
 * on to the listener set from outside and then dismisses, while close only dismisses. Every
 * dismissal, from a button or elsewhere, runs the base fragment's handling first and then the
 * outside dismiss listener.
 */
package app.dialog3

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import dialog2.CloseOnBroadcastFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

class ErrorDialogFragment : CloseOnBroadcastFragment() {

    /**
     * The fragment is itself a CloseDialogReceiver callback and hands itself out through
     * getCloseListener.
     */
    private val closeListener: CloseDialogReceiver.Callback = this

    private var dismissListener: DialogInterface.OnDismissListener? = null

    private var clickListener: DialogInterface.OnClickListener? = null

    private fun onRetryClicked(di: DialogInterface, i: Int) {
        // With no click listener set, retry does nothing beyond closing the dialog.
        clickListener?.onClick(di, i)
        di.dismiss()
    }

    private fun onCloseClicked(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setTitle(R.string.order_error)
            .setMessage(R.string.error_lost_wifi)
            .setPositiveButton(R.string.button_retry, this::onRetryClicked)
            .setNegativeButton(R.string.button_close, this::onCloseClicked)
            .create()

    override fun getCloseListener(): CloseDialogReceiver.Callback = closeListener

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base fragment's own dismiss handling; a null listener is skipped.
        dismissListener?.onDismiss(dialog)
    }

    /**
     * Set both listeners before the dialog is shown. They are not restored when the fragment is
     * recreated.
     */
    fun setDismissListener(listener: DialogInterface.OnDismissListener?) {
        dismissListener = listener
    }

    fun setClickListener(listener: DialogInterface.OnClickListener?) {
        clickListener = listener
    }
}
