/*
 * Checks the order-history screen against orders posted straight to the test backend under this
 * device's id. The test posts the orders, refreshes the catalogue home, opens history from it,
 * then switches the sort through a dialog. Each history row is read as title, artist and
 * order-count texts.
 */
package app.catalog

import android.view.View
import app.settings.SettingsStore
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The guest's order history, synced with the catalogue home, opened from it and sorted. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class HistoryTest {

    private lateinit var main: MainActivity

    @Before
    fun openMain() {
        AppHost.boot()
        main = AppHost.openMain()
        AppHost.settle(2_000)
    }

    private fun top() = AppHost.screen(main)!!

    private fun texts(id: Int) = AppHost.visibleTexts(top().requireView().findViewById<View>(id))

    @Test
    fun ordersAreListedByArtistOrByPopularity() {
        // Orders made on another device: Saltwater Waltz twice, Compass Rose once.
        val token = SettingsStore(RuntimeEnvironment.getApplication()).deviceId
        // Using the device id as token files the orders under this installation; 10040 is posted
        // twice, giving the 2 orders on the Saltwater Waltz row.
        for (code in listOf("10040", "10110", "10040")) AppHost.post("/api/order_history/add", "song_code" to code, token = token)
        // Pulling the catalogue down syncs them.
        AppHost.pullToRefresh(main.findViewById(R.id.catalog_refresh_layout))
        AppHost.settle(2_000)
        main.findViewById<View>(R.id.category_history_text).performClick()
        AppHost.settle(2_000)

        assertTrue(top() is HistoryFragment)
        assertEquals(listOf("History", "By artist"), texts(R.id.toolbar))
        // Kite and Compass before Mira Solen.
        assertEquals(listOf("Compass Rose", "Kite and Compass", "1 order", "Saltwater Waltz", "Mira Solen", "2 orders"),
            texts(R.id.history_recycler))

        top().requireView().findViewById<View>(R.id.navigation_sort_text).performClick()
        // The sort dialog is the latest one Robolectric recorded; its popular button orders rows
        // by count, 2 orders before 1.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sort_popular_button).performClick()
        AppHost.settle(2_000)
        assertEquals(listOf("Saltwater Waltz", "Mira Solen", "2 orders", "Compass Rose", "Kite and Compass", "1 order"),
            texts(R.id.history_recycler))
    }
}
