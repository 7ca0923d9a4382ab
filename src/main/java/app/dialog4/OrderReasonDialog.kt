/*
 * Shows a title-less dialog with one reason string, and it closes by itself. Callers set the
 * string resource with setReason. onCreateDialog reads it into reason_text and starts the parent's
 * auto-close delay when the dialog is shown. A tap on the container closes it earlier.
 */
package app.dialog4

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import dialog2.ParentAutoCloseDialogFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

class OrderReasonDialog : ParentAutoCloseDialogFragment() {

    private var reasonResId = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val c = requireContext()
        return Dialog(c).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_order_reason)
            setOnShowListener {
                startDismissDelay()
            }
            // The string is looked up here at creation, so setReason must be called before the
            // dialog is shown.
            findViewById<TextView>(R.id.reason_text).text = c.getString(reasonResId)
            findViewById<View>(R.id.parent_container).setOnClickListener { dismiss() }
        }
    }

    override fun getCloseListener(): CloseDialogReceiver.Callback {
        return this
    }

    /**
     * Returns this so it can be chained. It has no effect on a dialog that has already been
     * created.
     */
    fun setReason(reasonResId: Int) : OrderReasonDialog{
        this.reasonResId = reasonResId
        return this
    }
}
