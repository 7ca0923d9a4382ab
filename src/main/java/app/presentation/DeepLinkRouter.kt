/*
 * Parses a JSON payload whose "open_page" path names a screen, and routes it through the
 * DeepLinkCallback host, which does the navigation, menu selection, error display and collection
 * lookup. setFlag closes the drawer, checks exact paths before substring matches, and calls
 * finishNavigation once routing returns normally. Two one-shot flags are shared with callers.
 * restorePending is set through setEnabled and by the updates route, and navigationPending is set
 * by every route that opens a screen. isEnabled and isChecked each return their flag and clear it,
 * so a second read gives false until the flag is set again.
 */
package app.presentation

import androidx.fragment.app.Fragment
import app.artist.SongAllFragment
import app.collections.CollectionsMoreFragment
import app.song.Artist
import app.song.Playlist
import app.song.current.CurrentArtistFragment
import app.song.current.CurrentSongFragment
import app.ui.fragment.UpdateAllFragment
import app.ui.fragment.UpdateFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.LogUtils.logThrowable
import org.json.JSONObject

// Handles deep links to app screens.
class DeepLinkRouter(private val callback: DeepLinkCallback) : FlagStore {
    /**
     * Cleared by isEnabled; set by setEnabled and by openUpdatesScreen.
     */
    private var restorePending = false
    /**
     * Cleared by isChecked; unchanged when a route shows an error or aborts early.
     */
    private var navigationPending = false

    /**
     * Returns the flag and resets it, so each true set is reported to only one caller.
     */
    override fun isEnabled(): Boolean {
        val result = restorePending
        if (restorePending) {
            restorePending = false
        }
        return result
    }

    override fun setEnabled(checked: Boolean) {
        restorePending = checked
    }

    // Try Go to Page
    override fun setFlag(page: String?, isCheckColor: Boolean) {
        // Any throwable, including invalid JSON from the JSONObject constructor, is logged and
        // swallowed, and finishNavigation is then skipped.
        try {
            if (page.isNullOrEmpty()) {
                return
            }
            val target = JSONObject(page)

            // A missing key yields the empty default and stops here, before the drawer is touched.
            val deepLinkPage = target.optString("open_page", "")
            if (deepLinkPage.isEmpty()) {
                return
            }

            // The drawer closes for any non-empty page, even one that matches no route below.
            callback.closeDrawer()

            // Exact matches win first, so "/collections" opens the list screen while
            // "/collections/42" falls through to the contains branch.
            when (deepLinkPage) {
                "/collections" -> openCollectionsScreen()
                "/updates" -> openUpdatesScreen()
                "/songs" -> openSongsScreen()
                "/favorites" -> openFavoritesScreen()
                else -> {
                    when {
                        // The first contains match wins, e.g. "/song/7" opens the song page. A
                        // path matching none opens nothing, but finishNavigation still runs.
                        deepLinkPage.contains("/song/") -> openSongPage(isCheckColor, deepLinkPage)
                        deepLinkPage.contains("/collections/") -> openCollectionPage(
                            isCheckColor,
                            deepLinkPage
                        )

                        deepLinkPage.contains("/singer/") -> openArtistPage(
                            isCheckColor,
                            deepLinkPage
                        )

                        deepLinkPage.contains("/update/") -> openUpdatePage(
                            isCheckColor,
                            target,
                            deepLinkPage
                        )
                    }
                }
            }
            // Also reached after a helper returns early, because those returns leave only the
            // helper.
            callback.finishNavigation()
        } catch (error: Throwable) {
            logThrowable(error)
        }
    }

    override fun isChecked(): Boolean {
        val isClear = navigationPending
        if (isClear) {
            navigationPending = false
        }
        return isClear
    }

    private fun openArtistPage(isCheckColor: Boolean, deepLinkPage: String) {
        if (isCheckColor) {
            navigationPending = true
            // Every "/singer/" occurrence is removed, so "/singer/12" gives the id "12".
            val id = deepLinkPage.replace("/singer/", "")
            val artist: Artist = Artist.Builder()
                .setId(id)
                .build()

            callback.openScreen(CurrentArtistFragment.newInstance(artist))
        } else {
            callback.showError(R.string.selected_load_error_artist)
        }
    }

    private fun openCollectionPage(isCheckColor: Boolean, deepLinkPage: String) {
        if (isCheckColor) {
            val id = deepLinkPage.replace("/collections/", "")
            // A null or false answer ends the route silently: no flag, no error message.
            val collectionExists = callback.hasCollection(id) ?: return
            if (!collectionExists) {
                return
            }

            // The collection id is passed to findSong; a null result also aborts before the flag
            // is set.
            val selectedCollection = callback.findSong(id) ?: return
            navigationPending = true

            // The menu item is selected before the screen opens, which keeps the menu in step with
            // the shown screen.
            callback.selectMenuItem(R.id.item_collections)
            callback.openScreen(CollectionsMoreFragment.newInstance(selectedCollection), false)
        } else {
            callback.showError(R.string.selected_load_error_collections)
        }
    }

    private fun openCollectionsScreen() {
        navigationPending = true

        callback.selectMenuItem(R.id.item_collections)
        callback.openMenuScreen()
    }

    private fun openFavoritesScreen() {
        navigationPending = true

        callback.selectMenuItem(R.id.item_favorites)
        callback.openMenuScreen()
    }

    private fun openSongPage(isCheckColor: Boolean, deepLinkPage: String) {
        if (isCheckColor) {
            navigationPending = true

            val id = deepLinkPage.replace("/song/", "")
            callback.openScreen(CurrentSongFragment.newInstanceForCode(id))
        } else {
            callback.showError(R.string.selected_load_error_song)
        }
    }

    private fun openSongsScreen() {
        navigationPending = true
        callback.openScreen(SongAllFragment())
    }

    private fun openUpdatePage(isCheckColor: Boolean, target: JSONObject, deepLinkPage: String) {
        if (isCheckColor) {
            navigationPending = true

            // The title comes from the same JSON payload and is empty when absent; the id is the
            // path with "/update/" removed.
            val title = target.optString("title", "")
            val id = deepLinkPage.replace("/update/", "")
            callback.openScreen(UpdateFragment.newInstance(title, id))
        } else {
            callback.showError(R.string.selected_load_error_update)
        }
    }

    private fun openUpdatesScreen() {
        // Sets restorePending, so the next isEnabled call returns true. Two screens are then
        // opened in turn.
        setEnabled(true)
        navigationPending = true

        callback.openScreen(UpdateFragment.newInstance(""))
        navigationPending = true

        callback.openScreen(UpdateAllFragment())
    }

    /**
     * Implemented by the screen host. Every navigation and lookup this router performs goes
     * through these methods.
     */
    interface DeepLinkCallback {
        fun openScreen(fragment: Fragment, isBackStack: Boolean = false)
        fun hasCollection(collectionId: String): Boolean?
        fun openMenuScreen(isBackStack: Boolean = false)
        fun showError(messageResId: Int)
        fun finishNavigation()
        fun selectMenuItem(itemId: Int)
        fun closeDrawer()
        fun findSong(collectionId: String): Playlist?
    }
}
