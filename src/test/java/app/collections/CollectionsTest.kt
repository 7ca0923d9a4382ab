/*
 * Checks the collections screen reached from the navigation drawer, its cached copy in
 * collections.txt guarded by the stored ETag, and its retry state when the server cannot be
 * reached. openFromDrawer is reused for every opening, and each check reads the screen again
 * through top and view. Tests change state between openings by rewriting the cached file or the
 * app's preferences, which the next opening picks up.
 */
package app.collections

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity
import host.AppHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import storage.FileManager

/** The curated collections, opened from the drawer (kept while the backend's ETag holds), and the songs of one. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class CollectionsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @Before
    fun openMain() {
        AppHost.boot()
        main = AppHost.openMain()
        AppHost.settle(2_000)
    }

    private fun top() = AppHost.screen(main)!!

    private fun view(id: Int) = top().requireView().findViewById<View>(id)

    private fun openFromDrawer() {
        // The drawer's selection handler is called directly with the menu item instead of tapping
        // the drawer.
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.navigation_view).menu.findItem(R.id.item_collections))
        main.openMenuScreen(false)
        AppHost.settle(2_000)
    }

    @Test
    fun theDrawerOpensTheCollectionsAndOneShowsItsSongs() {
        openFromDrawer()
        assertTrue(top() is CollectionsFragment)
        // Only the song counts are visible texts here: three collections with 4, 3 and 3 songs.
        assertEquals(listOf("4 songs", "3 songs", "3 songs"), AppHost.visibleTexts(view(R.id.collections_recycler)))
        val list = view(R.id.collections_recycler) as RecyclerView
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppHost.settle(2_000)
        assertTrue(top() is CollectionsMoreFragment)
        // Position 1 opens Quiet Evening; its list then shows six texts, two for each of its 3
        // songs.
        assertEquals("Quiet Evening", AppHost.visibleTexts(view(R.id.toolbar)).single())
        // The collection's song codes, found in the catalogue database.
        assertEquals(listOf("Saltwater Waltz", "Mira Solen", "Long Road North", "Northbound Trio", "Осенний вальс", "Anna Veter"),
            AppHost.visibleTexts(view(R.id.collection_more_recycler)))
    }

    @Test
    fun anUnchangedListComesFromTheCacheAndAChangedOneFromTheBackend() {
        openFromDrawer()
        // The list kept on the device, marked so that it can be told apart.
        val files = FileManager(app)
        val kept = JSONObject(files.readFile("collections.txt"))
        // Setting the first entry to 9 makes the cached copy differ from the backend's 4, so the
        // screen shows which source it read.
        kept.getJSONArray("data").getJSONObject(0).put("songsCount", 9)
        files.writeText("collections.txt", kept.toString())

        // Same ETag: the backend answers 304 and the kept list is shown.
        openFromDrawer()
        assertEquals(listOf("9 songs", "3 songs", "3 songs"), AppHost.visibleTexts(view(R.id.collections_recycler)))

        // Another ETag (the backend's list changed since): its list is shown and kept.
        AppHost.prefs().edit().putString("PREF_COLLECTIONS_E_TAG", "\"an-older-list\"").commit()
        openFromDrawer()
        assertEquals(listOf("4 songs", "3 songs", "3 songs"), AppHost.visibleTexts(view(R.id.collections_recycler)))
        // The backend's list also replaced the cached file, undoing the 9.
        assertEquals(4, JSONObject(files.readFile("collections.txt")).getJSONArray("data").getJSONObject(0).getInt("songsCount"))
    }

    @Test
    fun offlineTheScreenOffersARetry() {
        // An address where requests fail, so the screen falls back to its retry state.
        AppHost.prefs().edit().putString("PREF_SERVER_URL", "http://127.0.0.1:9").commit()
        openFromDrawer()
        assertEquals(View.VISIBLE, view(R.id.collections_retry_container).visibility)
        assertEquals(View.GONE, view(R.id.collections_recycler).visibility)

        // The real backend is restored before retrying, so the retry's request succeeds and the
        // retry view hides.
        AppHost.prefs().edit().putString("PREF_SERVER_URL", AppHost.backendUrl()).commit()
        view(R.id.collections_retry_button).performClick()
        AppHost.settle(2_000)
        assertEquals(View.GONE, view(R.id.collections_retry_container).visibility)
        assertEquals(listOf("4 songs", "3 songs", "3 songs"), AppHost.visibleTexts(view(R.id.collections_recycler)))
    }
}
