package search

import app.presenter.view2.MainView as SearchPresenter
import app.ui.ScreenListener
import evolution.studio.evoclubuserseries.data.model.`object`.PickerData

/**
 * What the screens shown in the host activity (MainActivity) ask of it besides opening screens:
 * the search state, the table and home screens, the account screen, the console link, the
 * current screen and a picked item.
 */
interface SongActions {

    fun getSearchQuery(): String

    fun getSearchPresenter(): SearchPresenter

    fun openTableScreen()

    fun showHomeScreen()

    fun onOpenDialogRequest()

    fun checkHome()

    fun connectSocket()

    fun getCurrentScreen(): ScreenListener.Screen?

    fun onPickerItemSelected(item: PickerData.Item)
}
