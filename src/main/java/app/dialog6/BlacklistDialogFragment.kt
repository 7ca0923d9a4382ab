/*
 * Shows an alert whose message formats orderCode into the order_blacklist string, with an OK
 * button that only dismisses. setCode has to run before onCreateDialog for the code to appear, and
 * the fragment hands itself out as its own close callback.
 */
package app.dialog6

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import dialog2.CloseOnBroadcastFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

class BlacklistDialogFragment : CloseOnBroadcastFragment() {

    /**
     * getCloseListener returns this fragment itself.
     */
    private val receiver = this

    /**
     * Stays empty unless setCode is called before the dialog is created.
     */
    private var orderCode = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()

        return AlertDialog.Builder(context)
            .setTitle(R.string.order_blacklist_title)
            .setMessage(
                String.format(
                context.getString(R.string.order_blacklist),
                orderCode))
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog?.dismiss()
            }
            .create()
    }

    override fun getCloseListener(): CloseDialogReceiver.Callback {
        return receiver
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    fun setCode(code : String) : BlacklistDialogFragment {
        orderCode = code
        return this
    }
}
