package evolution.studio.evoclubuserseries.application.utils

import android.app.Dialog
import androidx.fragment.app.c_2
import androidx.fragment.app.i_2

/**
 * The isShowing check makes calling this on a closed dialog do nothing.
 */
fun Dialog.dismissDialog() {
    if (isShowing) dismiss()
}

fun c_2.dismissFragmentDialog() {
    if (h3()) S4()
}

fun c_2.showFragmentDialog(manager: i_2?, tag: String?) {
    if (!h3()) manager?.let { Z4(it, tag) }
}
