/*
 * Ties each show and dismiss call to the dialog's current state, so repeated calls or a null
 * manager do nothing.
 */
package evolution.studio.evoclubuserseries.application.utils

import android.app.Dialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

fun Dialog.dismissDialog() {
    if (isShowing) dismiss()
}

fun DialogFragment.dismissFragmentDialog() {
    if (isAdded) dismiss()
}

fun DialogFragment.showFragmentDialog(manager: FragmentManager?, tag: String?) {
    if (!isAdded) manager?.let { show(it, tag) }
}
