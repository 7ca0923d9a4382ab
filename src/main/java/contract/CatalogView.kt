/*
 * Lists what the catalog screen must display: the loaded DataSource, song cursors, artists,
 * favorites, update rows, history, section visibility and an error state, plus an optional
 * LinearFlipLayout container.
 */
package contract

import android.database.Cursor
import app.auth.AuthCallback
import app.database2.DataSource
import app.song.Artist
import app.song.Song
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow
import evolution.studio.evoclubuserseries.presentation.view.container.LinearFlipLayout

/**
 * The catalog screen as LibraryPresenter sees it. The presenter's names forward to the screen's
 * own methods.
 */
interface CatalogView : AuthCallback {

    val parentContainer: LinearFlipLayout?

    fun onDataSourceLoaded(dataSource: DataSource)

    fun showSongCursor(cursor: Cursor)

    fun showArtists(artists: List<Artist>)

    fun showFavorites(favorites: List<Song>, returned: Boolean)

    fun onUpdatesLoaded(item: ListRow.ItemRow, updates: Cursor)

    fun showHistory(songs: List<Song>)

    fun updateSectionVisibility()

    fun showError()

    /**
     * The defaults from here down add no behaviour, and overriding one stops it from reaching the
     * abstract member it forwards to.
     */
    fun showUserInfo(dataSource: DataSource) = onDataSourceLoaded(dataSource)

    fun showSongs(cursor: Cursor) = showSongCursor(cursor)

    fun showNewItems(item: ListRow.ItemRow, updates: Cursor) = onUpdatesLoaded(item, updates)

    fun onDataLoaded() = updateSectionVisibility()

    fun showLoadError() = showError()
}
