/*
 * Declares two listener contracts: the outer one reports content-screen events (retry, position
 * picks, per-index visibility, back, dismiss). The nested FragmentCallbacks lets a host swap
 * fragments, close, and receive item, tab and title changes.
 */
package app.callbacks2

import androidx.fragment.app.Fragment
import app.song.Console

interface ContentCallbacks {

    fun onRetry()

    fun onPositionSelected(position: Int)

    fun onVisibilityChanged(isVisible: Boolean, index: Int)

    fun onBack()

    fun onDismiss()

    interface FragmentCallbacks {

        fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = false)

        fun onClose()

        fun onItemSelected(console: Console?)

        fun onTabSelected(index: Int)

        fun onTitleChanged(title: String)
    }
}
