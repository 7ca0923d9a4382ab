/*
 * Alert dialog with a fixed search-success message and an OK button. It closes on broadcast
 * through its base fragment and forwards its dismissal to an optional listener.
 */
package app.dialog5

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import dialog2.CloseOnBroadcastFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

class SearchReplyDialog : CloseOnBroadcastFragment() {

    private val closeListener: CloseDialogReceiver.Callback = this
    /**
     * The listener is held only in memory and is not saved with the instance state. A recreated
     * dialog has none until it is set again.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        return builder.setPositiveButton(R.string.ok, this::dismissDialog)
            .setMessage(R.string.search_reply_success)
            .create()
    }

    override fun getCloseListener(): CloseDialogReceiver.Callback {
        return closeListener
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    fun setDismissListener(dismissListener: DialogInterface.OnDismissListener?) {
        this.dismissListener = dismissListener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener runs after the base dismissal handling, whether the dialog was dismissed by
        // the OK button or in another way.
        dismissListener?.onDismiss(dialog)
    }
}
