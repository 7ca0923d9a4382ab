/*
 * Two of its names forward to the screen's own methods, so an implementation supplies only
 * showError, showGenres and parentContainer.
 */
package screen

import app.auth.AuthCallback
import app.song.SongCategory
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout

/**
 * The genres screen as UserCachePresenter sees it.
 */
interface ParentContainerHost2 : AuthCallback {

    val parentContainer: RelativeFlipLayout?

    fun showError()

    fun showGenres(list: List<SongCategory>)

    fun showFallback() = showError()

    fun showCollections(list: List<SongCategory>) = showGenres(list)
}
