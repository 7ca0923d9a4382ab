/*
 * Implementers supply parentContainer, onLoadError and onSongsLoaded; the default showFallback and
 * showHistory forward to those two unchanged, so either name runs the same implementation.
 */
package views

import app.auth.AuthCallback
import app.song.SongWithOrder
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout

/**
 * The history screen as UserSortPresenter sees it.
 */
interface HistoryView : AuthCallback {

    val parentContainer: RelativeFlipLayout?

    fun onLoadError()

    fun onSongsLoaded(items: List<SongWithOrder>)

    fun showFallback() = onLoadError()

    fun showHistory(items: List<SongWithOrder>) = onSongsLoaded(items)
}
