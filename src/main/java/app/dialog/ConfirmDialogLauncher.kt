/*
 * Shows a ForgotPasswordDialog or a RegistrationEndDialog, each under its class simple name, and
 * wires its positive button to a caller action. On a positive click the dialog interface is
 * dismissed first and only then does the caller's action run, so the dismiss is already requested
 * before the caller's code starts.
 */
package app.dialog

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import dialog.ForgotPasswordDialog
import dialog.RegistrationEndDialog
import evolution.studio.evoclubuserseries.application.utils.showFragmentDialog

/**
 * Each method looks up its dialog by class simple name and passes it to dismiss() before showing a
 * fresh one.
 */
class ConfirmDialogLauncher(private val fragmentManager: FragmentManager) {

    fun showInfoDialog(onPositiveFunc: () -> Unit) {
        val found = fragmentManager.findFragmentByTag(ForgotPasswordDialog::class.java.simpleName)
        (found as? DialogFragment)?.dismiss()

        val dialog = ForgotPasswordDialog()
        dialog.setPositiveListener { di, which ->
            onPositiveDismiss(onPositiveFunc, di, which)
        }
        dialog.showFragmentDialog(
            fragmentManager,
            ForgotPasswordDialog::class.java.simpleName
        )
    }

    fun showConfirmDialog(onPositiveFunc: () -> Unit) {
        val found = fragmentManager.findFragmentByTag(RegistrationEndDialog::class.java.simpleName)
        (found as? DialogFragment)?.dismiss()

        val dialog = RegistrationEndDialog().apply {
            setPositiveListener { di, which ->
                onPositiveConfirm(onPositiveFunc, di, which)
            }
        }
        dialog.showFragmentDialog(fragmentManager, RegistrationEndDialog::class.java.simpleName)
    }

    /**
     * If onPositiveFunc throws, the dialog is already closing. onPositiveConfirm below keeps the
     * same order: dismiss first, then the caller's action.
     */
    private fun onPositiveDismiss(onPositiveFunc: () -> Unit, di: DialogInterface, which: Int) {
        di.dismiss()
        onPositiveFunc()
    }

    private fun onPositiveConfirm(onPositiveFunc: () -> Unit, di: DialogInterface, which: Int) {
        di.dismiss()
        onPositiveFunc()
    }

}
