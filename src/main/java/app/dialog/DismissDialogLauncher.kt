package app.dialog

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.dialog2.ReviewSuccessDialog
import evolution.studio.evoclubuserseries.application.utils.showFragmentDialog

/**
 * Keeps at most one dialog under the ReviewSuccessDialog tag by handing any found one to dismiss()
 * first.
 */
class DismissDialogLauncher(private val fragmentManager: FragmentManager) {

    fun showDismissDialog(dismissListener: DialogInterface.OnDismissListener) {
        // The class simple name is the tag for both lookup and show; both must use the same
        // string.
        val found = fragmentManager.findFragmentByTag(ReviewSuccessDialog::class.java.simpleName)
        (found as? DialogFragment)?.dismiss()

        val dialog = ReviewSuccessDialog()
        dialog.setOnDismissListener(dismissListener)
        dialog.showFragmentDialog(fragmentManager, ReviewSuccessDialog::class.java.simpleName)
    }

}
