/*
 * Shows two dialogs through a FragmentManager, each under its class simple name as tag: a message
 * dialog for a string resource and a SearchReplyDialog carrying the caller's dismiss listener. The
 * same tag string is used both for the lookup and for showing, so the two must stay equal or an
 * old dialog would not be found and replaced.
 */
package app.dialog

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.dialog5.MessageResDialog
import app.dialog5.SearchReplyDialog
import evolution.studio.evoclubuserseries.application.utils.showFragmentDialog

/**
 * Each method hands any dialog already under its tag to dismiss() before showing a new one.
 */
class AlertDialogLauncher(private val fragmentManager: FragmentManager) {

    fun showMessageDialog(messageResId: Int) {
        val found = fragmentManager.findFragmentByTag(MessageResDialog::class.java.simpleName)
        (found as? DialogFragment)?.dismiss()

        val dialog = MessageResDialog().setMessageResId(messageResId)
        dialog.showFragmentDialog(fragmentManager, MessageResDialog::class.java.simpleName)
    }

    fun showDismissDialog(dismissListener: DialogInterface.OnDismissListener) {
        val found = fragmentManager.findFragmentByTag(SearchReplyDialog::class.java.simpleName)
        (found as? DialogFragment)?.dismiss()

        val dialog = SearchReplyDialog()
        dialog.setDismissListener(dismissListener)
        dialog.showFragmentDialog(fragmentManager, SearchReplyDialog::class.java.simpleName)
    }

}
