package dialog2

import androidx.fragment.app.DialogFragment
import evolution.studio.evoclubuserseries.application.utils.dismissFragmentDialog

/**
 * Base dialog fragment for dialogs that build their own view in onCreateView.
 */
abstract class BaseDialog : DialogFragment() {

    /**
     * Dismisses only while the fragment is added, so a second call does nothing.
     */
    fun dismissDialog() {
        dismissFragmentDialog()
    }
}
