/*
 * Subscribes to one of two song-list streams chosen by SearchKind and passes each emitted
 * IdListSource to the Listener through attachListener; on an error it logs and calls
 * detachListener instead.
 */
package app.presenter2

import app.repository.SongListSource
import app.song.IdListSource
import app.view2.Listener
import callbacks.ActionCallback
import presenter.BasePresenter

class SearchDataPresenter(
    private val callback: Listener,
    private val key: SearchKind,
    private val getSearchDataUseCase: SongListSource,
) : BasePresenter(), ActionCallback {

    enum class SearchKind {
        SONG,
        ARTIST,
    }

    /**
     * Each call adds another subscription to disposables, and nothing here disposes an earlier
     * one.
     */
    override fun run() {
        disposables.add(
            when (key) {
                SearchKind.SONG -> getSearchDataUseCase.observeUpdateSongs()
                SearchKind.ARTIST -> getSearchDataUseCase.observeSongs()
            }.subscribe(::onSearchLoaded, ::onSearchError)
        )
    }

    private fun onSearchLoaded(p: IdListSource) = callback.attachListener(p)
    private fun onSearchError(e: Throwable) = this.handleError(e = e)
    private fun handleError(e: Throwable) {
        logError(e)
        callback.detachListener()
    }
}
