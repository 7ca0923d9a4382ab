/*
 * Shows a chat notice dialog with close and open buttons, titled either with a table or with the
 * chat_with_soundman string. The caller passes the table string and an open action through
 * setTableAndOnOpen before showing. Open runs that action, broadcasts and closes, while close only
 * dismisses. getCloseListener hands this fragment itself to its broadcast-closing base.
 */
package app.dialog

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import dialog2.CloseOnBroadcastFragment
import evolution.studio.evoclubuserseries.R

class ChatDialog : CloseOnBroadcastFragment() {

    override fun getCloseListener() = this

    private var withTable: String? = null

    /**
     * Defaults to a no-op, so the open button works even when setTableAndOnOpen was never called.
     */
    private var onOpenFunc: () -> Unit = {}

    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * Order: the caller's action runs first, then the "PLACE_DIALOG" broadcast is sent, then dismiss().
     */
    private fun onOpenClick(view: View) {
        onOpenFunc()
        context?.sendBroadcast(Intent("PLACE_DIALOG"))
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_chat_message, container)
        // Copied to a local val so the null check smart-casts; a null table leaves the title from
        // the layout unchanged.
        val row = withTable
        if (row != null) {
            // When row is a number, the title formats chat_with_table with the table string;
            // otherwise chat_with_soundman is used.
            val title = if (row.toIntOrNull() != null) {
                String.format(getString(R.string.chat_with_table), row)
            } else {
                getString(R.string.chat_with_soundman)
            }
            view?.findViewById<TextView>(R.id.dialog_chat_title_text)?.text = title
        }
        view.findViewById<View>(R.id.close_button).setOnClickListener {
            onCloseClick(it)
        }
        view.findViewById<View>(R.id.open_button).setOnClickListener {
            onOpenClick(it)
        }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // FEATURE_NO_TITLE must be requested before any content is set, so it is applied to the
        // fresh Dialog here; the soft keyboard also starts hidden.
        val dialog = Dialog(requireContext())
        dialog.window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }
        return dialog
    }

    fun setTableAndOnOpen(withTable: String, onOpenFunc: () -> Unit) = apply {
        this.withTable = withTable
        this.onOpenFunc = onOpenFunc
    }
}
