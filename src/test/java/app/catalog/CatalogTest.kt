/*
 * Robolectric tests of the catalogue home. Each test boots the app host, opens Main and waits two
 * seconds for the sections to fill. The first test reads catalog.json from the working directory
 * and checks that the song and artist sections show only titles and names found there. The second
 * posts a favourite and an order under the device's own token, then pulls to refresh twice: once
 * with the server reachable and once with it unreachable.
 */
package app.catalog

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.settings.SettingsStore
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity
import host.AppHost
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Main opens on the catalogue home, whose sections come from the database; pulling it down syncs favourites and history. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class CatalogTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @Before
    fun openMain() {
        AppHost.boot()
        main = AppHost.openMain()
        AppHost.settle(2_000)
    }

    /**
     * All visible texts inside the view with that id, in display order.
     */
    private fun section(id: Int) = AppHost.visibleTexts(main.findViewById<View>(id))

    /**
     * Only VISIBLE counts as shown; an INVISIBLE or GONE section reads as hidden.
     */
    private fun visible(id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE

    private fun pullDown() {
        // Drives the swipe-refresh gesture, then waits two seconds for the sync to run.
        AppHost.pullToRefresh(main.findViewById(R.id.catalog_refresh_layout))
        AppHost.settle(2_000)
    }

    @Test
    fun opensOnTheSectionsOfTheCatalogue() {
        assertTrue(AppHost.screen(main) is CatalogFragment)
        val catalogue = JSONObject(File("stubs/backend/data/catalog.json").readText())
        // Song titles followed by artist names: every name a catalogue row may show.
        val names = (0 until catalogue.getJSONArray("songs").length()).map { catalogue.getJSONArray("songs").getJSONObject(it).getString("title") } +
            (0 until catalogue.getJSONArray("artists").length()).map { catalogue.getJSONArray("artists").getJSONObject(it).getString("name") }
        val songs = section(R.id.catalog_song_recycler)
        assertTrue(songs.isNotEmpty())
        assertTrue(names.containsAll(songs))
        // Artist rows also carry a count text ending in " songs", which is dropped before the name
        // check.
        assertTrue(names.containsAll(section(R.id.catalog_artist_recycler).filterNot { it.endsWith(" songs") }))
        assertEquals(listOf("Update 3, February 2025"), section(R.id.category_new_update_text))
        assertTrue(section(R.id.catalog_new_recycler).isNotEmpty())
        // A new guest has neither favourites nor orders: those sections stay hidden.
        assertFalse(visible(R.id.catalog_favorite_recycler))
        assertFalse(visible(R.id.catalog_history_recycler))
    }

    @Test
    fun pullingDownSyncsFavouritesAndHistory() {
        // What the guest did on another device: a favourite and an order.
        val token = SettingsStore(app).deviceId
        // post returns the HTTP status; 200 means the backend accepted the favourite for this
        // device's token.
        assertEquals(200, AppHost.post("/api/song/favorite/add", "song_id" to "4", "order" to "0", token = token))
        assertEquals(200, AppHost.post("/api/order_history/add", "song_code" to "10110", token = token))
        pullDown()
        assertEquals(listOf("Saltwater Waltz", "Mira Solen"), section(R.id.catalog_favorite_recycler))
        // The order of song code 10110 appears as its song title and its artist.
        assertEquals(listOf("Compass Rose", "Kite and Compass"), section(R.id.catalog_history_recycler))
        // The refresh indicator must be cleared once the sync has finished.
        assertFalse(main.findViewById<SwipeRefreshLayout>(R.id.catalog_refresh_layout).isRefreshing)

        // Offline, the sync fails and the sections keep what the database holds.
        AppHost.prefs().edit().putString("PREF_SERVER_URL", "http://127.0.0.1:9").commit()
        pullDown()
        // A failed sync still stops the refresh indicator.
        assertFalse(main.findViewById<SwipeRefreshLayout>(R.id.catalog_refresh_layout).isRefreshing)
        assertEquals(listOf("Saltwater Waltz", "Mira Solen"), section(R.id.catalog_favorite_recycler))
        assertEquals(listOf("Compass Rose", "Kite and Compass"), section(R.id.catalog_history_recycler))
        // The song section, built from the database, is not emptied by the failed sync.
        assertTrue(section(R.id.catalog_song_recycler).isNotEmpty())
    }
}
