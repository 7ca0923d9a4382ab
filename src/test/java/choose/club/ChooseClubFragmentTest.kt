/*
 * Tests the club screen opened from the drawer. It finds clubs near the device's simulated
 * position, offers a retry when the request fails, and falls back to a city search when location
 * is refused. Each step acts on the top screen through ClubHost and then settles. Settling lets
 * the background answers arrive and the animations finish before views are read. The search test
 * goes back through the drawer at the end, to show that the chosen city is remembered between
 * visits.
 */
package choose.club

import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import evolution.studio.evoclubuserseries.R
import host.AppHost
import model.item.ShopDetailItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.club.ClubListAdapter

/** The club screen (the drawer's club item) finds clubs near the guest, or in a city searched by name. */
@RunWith(RobolectricTestRunner::class)
class ChooseClubFragmentTest {

    @Before
    fun boot() = AppHost.boot()

    /**
     * A hidden list counts as empty. Otherwise the names come from the adapter's items, so rows
     * scrolled off screen still count.
     */
    private fun clubs(main: FragmentActivity): List<String> {
        val list = ClubHost.view<RecyclerView>(main, R.id.choose_club_recycler)
        return if (list.visibility != View.VISIBLE) emptyList()
        else (list.adapter as ClubListAdapter).getItems().map(ShopDetailItem::name)
    }

    private fun title(main: FragmentActivity) = ClubHost.view<TextView>(main, R.id.toolbar_title_text).text.toString()

    /** The search bar's list: recent cities, "Nearby", or the cities found. */
    private fun places(main: FragmentActivity) =
        ClubHost.view<RecyclerView>(main, R.id.choose_club_location_recycler).let { list -> (0 until list.childCount).flatMap { ClubHost.texts(list.getChildAt(it)) } }

    private fun search(main: FragmentActivity, text: String) {
        // The settle after setting the text lets the search answer arrive and the list redraw
        // before it is read.
        ClubHost.view<EditText>(main, R.id.toolbar_location_enter).setText(text)
        ClubHost.settle(main)
    }

    @Test
    fun nearbyClubsComeFromTheDevicePosition() {
        ClubHost.grantLocation()
        val main = ClubHost.openClubs()
        assertTrue(AppHost.screen(main) is ChooseClubFragment)
        ClubHost.locate(main, 55.7530, 37.5930)
        assertEquals("Nearby", title(main))
        assertEquals(listOf("Blue Note Lounge", "Aurora Karaoke Hall"), clubs(main))
        // Far from every club: the empty message.
        ClubHost.locate(main, 0.0, 0.0)
        assertEquals(emptyList<String>(), clubs(main))
        assertEquals(main.getString(R.string.club_empty_message), ClubHost.view<TextView>(main, R.id.choose_club_error_text).text.toString())
    }

    @Test
    fun aFailedRequestOffersRetry() {
        ClubHost.grantLocation()
        val main = ClubHost.openClubs()
        // The real server URL is saved so that it can be restored before the retry.
        val backend = AppHost.prefs().getString("PREF_SERVER_URL", null)
        // Pointing the server URL at a local port makes the club request fail, which should bring
        // up the retry container.
        AppHost.prefs().edit().putString("PREF_SERVER_URL", "http://127.0.0.1:9").commit()
        ClubHost.locate(main, 55.7601, 37.6086)
        assertEquals(View.VISIBLE, ClubHost.view<View>(main, R.id.choose_club_retry_container).visibility)
        // The URL is restored before the retry is tapped, so the retried request reaches the
        // backend.
        AppHost.prefs().edit().putString("PREF_SERVER_URL", backend).commit()
        ClubHost.view<View>(main, R.id.choose_club_retry_button).performClick()
        ClubHost.settle(main)
        assertEquals(listOf("Aurora Karaoke Hall", "Blue Note Lounge"), clubs(main))
    }

    @Test
    fun withoutLocationACityIsSearchedAndRemembered() {
        val main = ClubHost.openClubs()
        // The guest refuses the location permission the screen asks for.
        val request = shadowOf(main).lastRequestedPermission
        // The test denies every permission the screen asked for, with one result per requested
        // permission.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        ClubHost.settle(main)
        assertEquals(main.getString(R.string.error_location_permission), ClubHost.view<TextView>(main, R.id.choose_club_error_text).text.toString())

        // The toolbar's side image opens the location search bar.
        ClubHost.view<View>(main, R.id.toolbar_side_image).performClick()
        ClubHost.settle(main)
        search(main, "kaz")
        assertEquals(listOf("Kazan"), places(main))
        ClubHost.row(ClubHost.view(main, R.id.choose_club_location_recycler), "Kazan").performClick()
        ClubHost.settle(main)
        assertEquals("Kazan", title(main))
        assertEquals(listOf("Kremlin Lights"), clubs(main))

        // The next visit to the club screen offers the city among the recent ones.
        ClubHost.drawerItem(main, R.id.item_club)
        ClubHost.view<View>(main, R.id.toolbar_side_image).performClick()
        ClubHost.settle(main)
        // An empty query lists "Nearby" first, then the cities chosen before, here just Kazan.
        search(main, "")
        assertEquals(listOf("Nearby", "Kazan"), places(main))
    }
}
