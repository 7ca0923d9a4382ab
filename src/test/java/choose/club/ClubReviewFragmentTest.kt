package choose.club

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import evolution.studio.evoclubuserseries.R
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** From a club's page the guest rates the club and writes a review; the club page then shows it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ClubReviewFragmentTest {

    @Before
    fun boot() = AppHost.boot()

    private fun send(main: FragmentActivity) = ClubHost.view<View>(main, R.id.club_review_send_text)

    /** The count in the page's review header; a club without reviews shows no header. */
    private fun reviewCount(main: FragmentActivity) =
        AppHost.screen(main)!!.requireView().findViewById<TextView?>(R.id.club_review_header_count_text)?.text?.toString()?.toInt() ?: 0

    @Test
    fun aReviewIsSentAndShownOnTheClubPage() {
        ClubHost.grantLocation()
        val main = ClubHost.openClubs()
        ClubHost.locate(main, 55.7520, 37.5925)
        ClubHost.openClub(main, "Blue Note Lounge")
        val reviews = reviewCount(main)
        ClubHost.view<View>(main, R.id.club_add_review_text).performClick()
        ClubHost.settle(main)
        assertTrue(AppHost.screen(main) is ClubReviewFragment)

        // Sending needs both a rating and a text.
        assertFalse(send(main).isEnabled)
        ClubHost.view<View>(main, R.id.club_star_4_image).performClick()
        assertFalse(send(main).isEnabled)
        ClubHost.view<EditText>(main, R.id.club_review_enter).setText("  Lovely   duets stage ")
        ClubHost.settle(main)
        assertTrue(send(main).isEnabled)

        // Offline: the failure is told and the review can be sent again.
        val backend = AppHost.prefs().getString("PREF_SERVER_URL", null)
        AppHost.prefs().edit().putString("PREF_SERVER_URL", "http://127.0.0.1:9").commit()
        send(main).performClick()
        ClubHost.settle(main)
        assertEquals(main.getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast())
        assertTrue(send(main).isEnabled)
        AppHost.prefs().edit().putString("PREF_SERVER_URL", backend).commit()

        send(main).performClick()
        val dialog = AppHost.awaitDialog() as AlertDialog
        assertEquals(main.getString(R.string.club_review_success), AppHost.message(dialog))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ClubHost.settle(main)
        assertTrue(AppHost.screen(main) is ClubFragment)

        // Back on it, the club's page counts the review and lists it under the guest's name, with its four stars.
        assertEquals(reviews + 1, reviewCount(main))
        val review = ClubHost.row(ClubHost.view<RecyclerView>(main, R.id.club_recycler), "Lovely duets stage")
        assertEquals("Guest", ClubHost.texts(review).first())
        assertEquals(listOf(true, true, true, true, false),
            listOf(R.id.club_star_1_image, R.id.club_star_2_image, R.id.club_star_3_image, R.id.club_star_4_image, R.id.club_star_5_image)
                .map { review.findViewById<View>(it).isActivated })
    }
}
