/*
 * Builds a title-less dialog whose layout depends on addMode: the add layout when true, the delete
 * layout otherwise. It starts the parent's dismiss delay once shown and closes when
 * parent_container is tapped. setAddMode has to run before onCreateDialog. The optional dismiss
 * listener is called after the fragment's own dismiss handling.
 */
package app.dialog6

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.Window
import dialog2.ParentAutoCloseDialogFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

class FavoriteDialogFragment : ParentAutoCloseDialogFragment() {

    private val receiver = this
    private var dismissListener : DialogInterface.OnDismissListener? = null
    private var addMode = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutRes = if (addMode)
            R.layout.dialog_favorite_add else R.layout.dialog_favorite_delete

        val dialog = Dialog(requireContext())
        // Android requires window features to be requested before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layoutRes)
        // The delay starts only once the dialog is on screen, not when it is built.
        dialog.setOnShowListener {
            startDismissDelay()
        }
        // This lookup works only because setContentView has already run. The container is in both
        // layouts this code uses.
        dialog.findViewById<View>(R.id.parent_container).setOnClickListener {
            dialog.dismiss()
        }
        return dialog
    }

    override fun getCloseListener(): CloseDialogReceiver.Callback {
        return receiver
    }

    fun setDismissListener(dismissListener: DialogInterface.OnDismissListener?) {
        this.dismissListener = dismissListener
    }

    fun setAddMode(addMode : Boolean) : FavoriteDialogFragment {
        this.addMode = addMode
        return this
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after super, with the same dialog. Nothing is called when no listener was set.
        dismissListener?.onDismiss(dialog)
    }
}
