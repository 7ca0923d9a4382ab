/*
 * Shows an alert whose message formats songCode into the song_is_missing string, with one dismiss
 * button coloured red. setCode has to run before onCreateDialog. The fragment returns itself as
 * its close callback.
 */
package app.dialog6

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import dialog2.CloseOnBroadcastFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.getColorCompat
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

class SongMissingDialogFragment : CloseOnBroadcastFragment() {

    private val receiver = this

    private var songCode = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val dialog = AlertDialog.Builder(context)
            .setTitle(R.string.song_is_missing_title)
            .setMessage(
                String.format(
                context.getString(R.string.song_is_missing),
                songCode))
            .setPositiveButton(R.string.order_sad) { dialog, _ ->
                dialog.dismiss()
            }
            .create()

        // AlertDialog buttons are reachable only after the dialog is shown, so the red colour is
        // applied in the show listener rather than right after create().
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                context.getColorCompat(R.color.colorRed)
            )
        }
        return dialog
    }

    override fun getCloseListener(): CloseDialogReceiver.Callback {
        return receiver
    }

    fun setCode(code : String) : SongMissingDialogFragment {
        songCode = code
        return this
    }
}
