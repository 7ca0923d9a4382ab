/*
 * Shows an exit confirmation whose positive button finishes the given activity, and a favorite
 * dialog in add or remove mode with an optional dismiss listener. Each dialog is shown under its
 * class simple name as tag.
 */
package app.dialog

import android.app.Activity
import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.dialog3.ExitDialogFragment
import app.dialog6.FavoriteDialogFragment
import evolution.studio.evoclubuserseries.application.utils.showFragmentDialog

/**
 * Each method hands any existing dialog with its tag to dismiss() before showing a new one.
 */
class FinishDialogLauncher(private val fragmentManager: FragmentManager) {

    fun showFinishDialog(activity: Activity) {
        val found = fragmentManager.findFragmentByTag(ExitDialogFragment::class.java.simpleName)
        (found as? DialogFragment)?.dismiss()

        val dialog = ExitDialogFragment()
        dialog.setPositiveListener { di, which ->
            finishActivity(activity, di, which)
        }
        dialog.showFragmentDialog(fragmentManager, ExitDialogFragment::class.java.simpleName)
    }

    /**
     * addMode is set on the new dialog before it is shown; a null listener is passed to
     * setDismissListener as it is.
     */
    fun showOptionDialog(addMode: Boolean, listener: DialogInterface.OnDismissListener? = null) {
        val found = fragmentManager.findFragmentByTag(FavoriteDialogFragment::class.java.simpleName)
        (found as? DialogFragment)?.dismiss()

        val dialog = FavoriteDialogFragment().setAddMode(addMode).apply {
            setDismissListener(listener)
        }
        dialog.showFragmentDialog(fragmentManager, FavoriteDialogFragment::class.java.simpleName)
    }

    private fun finishActivity(activity: Activity, di: DialogInterface, which: Int) {
        // Dismissing first and then calling finish() closes both the dialog and its host activity
        // in one positive click.
        di.dismiss()
        activity.finish()
    }
}
