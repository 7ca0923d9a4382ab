/*
 * Contract for the main host screen. It combines connectivity, host lifecycle, command and console
 * callbacks with progress, refresh, paging, reset and logout events. Implementers also report
 * login state, the current user, visibility, emptiness and a count, and look up a Playlist by
 * name. updateItem takes a Song together with a position and a start and end value.
 */
package app.presenter.view2

import evolution.studio.evoclubuserseries.presentation.receiver.ConsoleReceiver
import host.HostLifecycle
import receivers.CommandReceiver
import receivers.ConnectivityReceiver
import app.song.Playlist
import app.song.Song
import app.song.UserProfile

interface MainView :
    ConnectivityReceiver.ConnectivityCallback,
    HostLifecycle,
    CommandReceiver.CommandCallback,
    ConsoleReceiver.Callback {

    fun getTitle(): String?

    fun validate(input: String): Boolean?

    val isLoggedIn: Boolean

    fun showProgress()

    fun hideProgress()

    fun onLogout()

    fun onPageShown()

    fun onCloseMenu()

    fun onRefresh()

    fun showError(message: String)

    fun onStart()

    fun onResume()

    fun isVisible(): Boolean

    val user: UserProfile?

    fun isEmpty(): Boolean

    fun onPause()

    fun updateItem(song: Song, position: Int, start: Int, end: Int)

    fun onNext()

    fun onClear()

    fun findItem(name: String): Playlist?

    val count: Int

    fun onReset()
}
