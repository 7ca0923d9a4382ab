/*
 * View contract for a location screen, covering empty, loading and location states, along with
 * enabling, visibility, clearing, dialogs and text messages.
 */
package app.location

import android.location.Location
import app.presenter.view2.BaseView
import app.song.UiState

interface LocationCallbacks : BaseView {
    fun showEmpty()
    fun showLoading()
    fun showLocation(location: Location)
    fun setEnabled(enabled: Boolean)
    fun clear()
    fun setVisible(visible: Boolean)
    fun showDialog(data: UiState.Message)
    fun showMessage(text: String)
}
