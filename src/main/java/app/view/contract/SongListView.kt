/*
 * BaseView contract for a song list that receives nullable playlist and selected-track items, a
 * required track-details item, and refresh requests.
 */
package app.view.contract

import app.menu.MenuItem2
import app.presenter.view2.BaseView

interface SongListView : BaseView {
    fun showPlaylistItem(item: MenuItem2.KeyItem.CheckedKeyItem?)
    fun showSelectedTrack(item: MenuItem2.ButtonItem.ToggleButtonItem?)
    fun showTrackDetails(item: MenuItem2.ButtonItem.CheckedButtonItem)
    fun refresh()
}
