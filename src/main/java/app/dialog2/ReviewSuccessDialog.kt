/*
 * Shows a one-button alert with the review success message, in a fragment whose closing on
 * broadcast comes from CloseOnBroadcastFragment. onCreateDialog builds the dialog, and the OK
 * button just dismisses it. A caller can register one dismiss listener, and each later call
 * replaces the previous one.
 */
package app.dialog2

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import dialog2.CloseOnBroadcastFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

class ReviewSuccessDialog : CloseOnBroadcastFragment() {
    private var onDismissListener: DialogInterface.OnDismissListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setPositiveButton(R.string.ok) { d, _ -> d.dismiss() }
            .setMessage(R.string.club_review_success)
            .create()

    /**
     * Returning this compiles only because the fragment is itself a CloseDialogReceiver.Callback.
     */
    override fun getCloseListener(): CloseDialogReceiver.Callback = this

    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener?) {
        this.onDismissListener = onDismissListener
    }

    /**
     * super runs first, so the fragment's own dismissal handling finishes before the external
     * listener is notified; with no listener set, only super runs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
    }
}
