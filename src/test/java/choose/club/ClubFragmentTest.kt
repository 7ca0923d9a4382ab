/*
 * Tests a club's page, reached through ClubHost by granting location, simulating a position and
 * tapping the club's name in the list. It checks the page's texts and the club count. Then it taps
 * each contact to check the intent the app starts for it. A helper finds a tapped view by its text
 * and returns the next started activity's intent, so each tap yields one intent.
 */
package choose.club

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import evolution.studio.evoclubuserseries.R
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A club's page (from the club list) shows its sections, and opens its map, phone and links. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ClubFragmentTest {

    @Before
    fun boot() = AppHost.boot()

    /**
     * Shows the page as one RecyclerView, the list that the texts and taps below search.
     */
    private fun page(main: FragmentActivity) = ClubHost.view<RecyclerView>(main, R.id.club_recycler)

    /** What the app starts when the page's view showing this text is tapped. */
    private fun tap(main: FragmentActivity, text: String): Intent {
        // Clicks the first view whose text matches; first() fails the test if no view shows the
        // text.
        ArrayList<View>().also { page(main).findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first().performClick()
        // Takes the intent the click started from the application's queue, so each call sees only
        // that tap's intent.
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    @Test
    fun thePageShowsTheClubAndOpensItsContacts() {
        ClubHost.grantLocation()
        val main = ClubHost.openClubs()
        ClubHost.locate(main, 55.7601, 37.6086)
        ClubHost.openClub(main, "Aurora Karaoke Hall")
        assertTrue(AppHost.screen(main) is ClubFragment)
        val texts = ClubHost.texts(page(main))
        for (shown in listOf("Aurora Karaoke Hall", "Karaoke club, Bar", "2 reviews", "12 Tverskaya St, Moscow", "Pushkinskaya",
                "Tverskoy", "12:00-02:00", "18:00-06:00", "60 seats", "3000 per hour", "+7 495 000-01-01", "+7 495 000-01-02",
                "http://aurora.example", "European", "Irina", "Great sound and a friendly host.", "Busy on Fridays, book a table.")) {
            assertTrue("$shown in $texts", shown in texts)
        }
        assertEquals("3", ClubHost.view<TextView>(main, R.id.club_count_text).text.toString())

        // The phone opens the dialer with a tel: URI that keeps the number's spaces.
        assertEquals("tel:+7 495 000-01-01", tap(main, "+7 495 000-01-01").also { assertEquals(Intent.ACTION_DIAL, it.action) }.data.toString())
        // The map link carries the position and zoom 18, with the address percent-encoded as the
        // query: spaces become %20 and the comma %2C.
        assertEquals("geo:55.7601,37.6086?z=18&q=12%20Tverskaya%20St%2C%20Moscow", tap(main, "12 Tverskaya St, Moscow").data.toString())
        assertEquals("http://aurora.example", tap(main, "http://aurora.example").data.toString())
        assertEquals("http://vk.example/aurora", tap(main, "VK").data.toString())
        // The Instagram link is passed on exactly as it is stored, without a scheme.
        assertEquals("aurora.example", tap(main, "Instagram").data.toString())
    }
}
