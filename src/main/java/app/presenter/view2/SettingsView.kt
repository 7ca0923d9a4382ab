/*
 * View contract that reads and sets an enabled flag and shows details for a possibly null
 * SongCategory.
 */
package app.presenter.view2

import app.song.SongCategory

interface SettingsView : BaseView {

    fun isEnabled(): Boolean

    fun showDetails(category: SongCategory?)

    fun setEnabled(enabled: Boolean)
}
