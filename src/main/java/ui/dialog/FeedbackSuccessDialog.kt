/*
 * Shows a single-button notice after a successful feedback action. OK only dismisses the dialog
 * and reports nothing back to the caller.
 */
package ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import dialog2.BaseDialogFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

class FeedbackSuccessDialog : BaseDialogFragment() {

    override val closeDialogCallback: CloseDialogReceiver.Callback = this

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // No theme is passed here, unlike the other dialogs, so the context's default alert dialog
        // theme applies.
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.settings_feedback_success)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            .create()
    }
}
