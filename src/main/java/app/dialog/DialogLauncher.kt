/*
 * Shows one of three dialogs through the given FragmentManager, each tagged with its own class's
 * simple name. Every show method first looks up and dismisses a dialog already registered under
 * that tag, then shows a new instance. A repeated call therefore replaces the earlier dialog
 * instead of stacking another one.
 */
package app.dialog

import android.content.DialogInterface
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.DialogFragment
import evolution.studio.evoclubuserseries.application.utils.showFragmentDialog
import ui.dialog.DeleteProfileDialog
import ui.dialog.FeedbackSuccessDialog
import ui.dialog.LogoutDialog

class DialogLauncher(private val fragmentManager: FragmentManager) {

    fun showConfirmDialog(positiveListener: DialogInterface.OnClickListener) {
        // The lookup uses the same tag that showFragmentDialog registers below. A fragment under
        // this tag that is not a DialogFragment is left in place.
        fragmentManager.findFragmentByTag(DeleteProfileDialog::class.java.simpleName)
            ?.let {
                if (it is DialogFragment) {
                    it.dismiss()
                }
            }
        DeleteProfileDialog()
            .apply { setOnConfirmListener(positiveListener) }
            .showFragmentDialog(fragmentManager, DeleteProfileDialog::class.java.simpleName)
    }

    fun showInfoDialog() {
        fragmentManager.findFragmentByTag(FeedbackSuccessDialog::class.java.simpleName)
            ?.let {
                if (it is DialogFragment) {
                    it.dismiss()
                }
            }
        FeedbackSuccessDialog()
            .showFragmentDialog(fragmentManager, FeedbackSuccessDialog::class.java.simpleName)
    }

    fun showActionDialog(func: () -> Unit) {
        fragmentManager.findFragmentByTag(LogoutDialog::class.java.simpleName)
            ?.let {
                if (it is DialogFragment) {
                    it.dismiss()
                }
            }
        // The confirm listener dismisses the dialog before calling func, so func runs only after
        // the dismiss request.
        LogoutDialog()
            .apply { setOnConfirmListener { dialog, _ ->
                dialog.dismiss()
                func()
            } }
            .showFragmentDialog(fragmentManager, LogoutDialog::class.java.simpleName)
    }

}
