/*
 * Robolectric tests of the favourites screen. Before each test, the catalogue is installed and
 * Main is started through a kept ActivityController. Three favourites are then posted under the
 * device's token: song ids 2, 4 and 5 with orders 0, 1 and 2. openFromDrawer calls Main's drawer
 * selection and openMenuScreen directly instead of animating the drawer. drag reaches the list's
 * ItemTouchHelper callback by reflection and calls onMove. leaveAndReturn cycles the activity so
 * the screen's onResume runs, and backendOrder then reads the favourites back over HTTP.
 */
package app.catalog

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.settings.SettingsStore
import com.google.android.material.navigation.NavigationView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity
import host.AppHost
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The favourites, opened from the drawer: synced with the backend, sorted by artist, song or the
 * guest's own order, which is dragged into place, saved and synced (later, when the backend was away).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class FavoriteTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<Activity>
    private lateinit var main: MainActivity
    private lateinit var token: String

    @Before
    fun openMain() {
        AppHost.boot()
        controller = AppHost.start(AppHost.installCatalogue())
        main = controller.get() as MainActivity
        AppHost.settle(2_000)
        // Favourites saved on another device, in the guest's own order.
        token = SettingsStore(app).deviceId
        for ((order, song) in listOf("2", "4", "5").withIndex()) {
            AppHost.post("/api/song/favorite/add", "song_id" to song, "order" to "$order", token = token)
        }
    }

    private fun top() = AppHost.screen(main)!!

    private fun list() = top().requireView().findViewById<RecyclerView>(R.id.favorite_recycler)

    /**
     * Each row has two visible texts with the song title first; only the titles are kept.
     */
    private fun songs() = AppHost.visibleTexts(list()).chunked(2).map { it[0] }

    private fun openFromDrawer() {
        // Selecting the item only marks the state as loading; openMenuScreen(false) then opens the
        // screen, as ToolbarMenu does once the drawer has closed.
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.navigation_view).menu.findItem(R.id.item_favorites))
        main.openMenuScreen(false)
        AppHost.settle(2_000)
    }

    private fun sortBy(button: Int) {
        top().requireView().findViewById<View>(R.id.navigation_sort_text).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        AppHost.settle(2_000)
    }

    /** What the list's touch helper lets a long press do, and the move it makes when a row is dropped elsewhere. */
    private fun dragHelper(): ItemTouchHelper.Callback {
        // The list's ItemTouchHelper is found among its item decorations, and last() takes the one
        // added most recently.
        val helper = (0 until list().itemDecorationCount).map { list().getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().last()
        // mCallback is a private field of ItemTouchHelper, read by reflection to reach the
        // screen's callback.
        return ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
    }

    private fun drag(from: Int, to: Int) {
        // onMove is called directly with the holders at both positions; both rows must be laid
        // out, or the !! throws.
        dragHelper().onMove(list(), list().findViewHolderForAdapterPosition(from)!!, list().findViewHolderForAdapterPosition(to)!!)
        AppHost.settle(500)
    }

    /** The backend's favourites, in the guest's own order. */
    private fun backendOrder(): List<String> {
        val connection = URL(AppHost.backendUrl() + "/api/song/favorite").openConnection() as HttpURLConnection
        // Sends the same bearer token the favourites were posted with, so the backend returns this
        // device's list.
        connection.setRequestProperty("Authorization", "Bearer $token")
        val data = JSONObject(connection.inputStream.bufferedReader().readText()).getJSONArray("data")
        // Entries are sorted by their order field, giving the song ids in the guest's order.
        return (0 until data.length()).map { data.getJSONObject(it) }.sortedBy { it.getInt("order") }.map { it.getString("song_id") }
    }

    /** The guest leaves the app and comes back: the screen's onResume saves a pending reorder. */
    private fun leaveAndReturn() {
        // Pauses and stops the same activity, then starts and resumes it, so onResume runs again
        // without the activity being re-created.
        controller.pause().stop().start().resume()
        AppHost.settle(2_000)
    }

    @Test
    fun theDrawerOpensTheSyncedFavouritesWhichSort() {
        openFromDrawer()
        assertTrue(top() is FavoriteFragment)
        assertEquals(listOf("Favourites", "By artist"), AppHost.visibleTexts(top().requireView().findViewById<View>(R.id.toolbar)))
        // Mira Solen, Northbound Trio, The Paper Lanterns.
        assertEquals(listOf("Saltwater Waltz", "Iron Bridge", "Paper Moon Parade"), songs())
        sortBy(R.id.sort_song_button)
        assertEquals(listOf("Iron Bridge", "Paper Moon Parade", "Saltwater Waltz"), songs())
        sortBy(R.id.sort_custom_button)
        // The custom order follows the posted orders: song 2, then 4, then 5.
        assertEquals(listOf("Paper Moon Parade", "Saltwater Waltz", "Iron Bridge"), songs())
    }

    @Test
    fun aDraggedOrderIsSavedAndSynced() {
        openFromDrawer()
        // Long-press drag is off under the default artist sort and turns on only with the custom
        // sort.
        assertFalse(dragHelper().isLongPressDragEnabled)
        sortBy(R.id.sort_custom_button)
        assertTrue(dragHelper().isLongPressDragEnabled)
        // Moving row 0 to row 2 sends the first song to the end: 2, 4, 5 becomes 4, 5, 2.
        drag(0, 2)
        assertEquals(listOf("Saltwater Waltz", "Iron Bridge", "Paper Moon Parade"), songs())
        leaveAndReturn()
        // The new order reaches the backend only after the return, when onResume saves it.
        assertEquals(listOf("4", "5", "2"), backendOrder())
    }

    @Test
    fun anOrderDraggedOfflineWaitsForTheBackend() {
        openFromDrawer()
        sortBy(R.id.sort_custom_button)
        // The server address now cannot be reached, so the save on return fails to send.
        AppHost.prefs().edit().putString("PREF_SERVER_URL", "http://127.0.0.1:9").commit()
        drag(0, 2)
        leaveAndReturn()
        // The backend still holds the order that was posted before the test.
        assertEquals(listOf("2", "4", "5"), backendOrder())
        // Saved here, and still to be sent.
        assertTrue(SettingsStore(app).isDarkTheme())
        openFromDrawer()
        // Reopening while offline shows the locally saved order rather than the backend's.
        assertEquals(listOf("Saltwater Waltz", "Iron Bridge", "Paper Moon Parade"), songs())

        // The next sync, with the backend back, sends it.
        AppHost.prefs().edit().putString("PREF_SERVER_URL", AppHost.backendUrl()).commit()
        // Opening from the drawer syncs again, and this time the pending order is sent.
        openFromDrawer()
        assertEquals(listOf("4", "5", "2"), backendOrder())
        // The flag turns false once the send has succeeded.
        assertFalse(SettingsStore(app).isDarkTheme())
        // After the sync, the list still shows the dragged order.
        assertEquals(listOf("Saltwater Waltz", "Iron Bridge", "Paper Moon Parade"), songs())
    }
}
