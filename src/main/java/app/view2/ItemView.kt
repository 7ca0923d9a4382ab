/*
 * View contract extending AuthCallback with loading, progress and visibility updates.
 */
package app.view2

import app.auth.AuthCallback

interface ItemView : AuthCallback {
    fun showLoading()
    fun setProgress(progress: Int)
    fun setVisible(visible: Boolean)
}
