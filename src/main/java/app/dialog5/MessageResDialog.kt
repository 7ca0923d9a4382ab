/*
 * Alert dialog that shows one string-resource message with an OK button. It serves as its own
 * close-on-broadcast callback for the base fragment. The message id is set through a chainable
 * setter before the dialog is shown. It is saved in the instance state so a recreated dialog shows
 * the same text.
 */
package app.dialog5

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import dialog2.CloseOnBroadcastFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

class MessageResDialog : CloseOnBroadcastFragment() {

    /**
     * Assigning this compiles only because the dialog itself is a CloseDialogReceiver.Callback.
     */
    private val closeListener: CloseDialogReceiver.Callback = this
    private var messageResId: Int = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (savedInstanceState != null) {
            // The current field value is the fallback when the key is absent from the bundle.
            messageResId = savedInstanceState.getInt("messageResId", messageResId)
        }
        val builder = AlertDialog.Builder(requireContext())
        return builder.setPositiveButton(R.string.ok, this::dismissDialog)
            .setMessage(messageResId)
            .create()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("messageResId", messageResId)
    }

    override fun getCloseListener(): CloseDialogReceiver.Callback {
        return closeListener
    }

    /**
     * Returns this so creation and configuration can chain, as in
     * MessageResDialog().setMessageResId(R.string.ok).
     */
    fun setMessageResId(@StringRes resId: Int): MessageResDialog {
        this.messageResId = resId
        return this
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
