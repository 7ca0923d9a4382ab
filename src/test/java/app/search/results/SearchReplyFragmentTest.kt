/*
 * Tests the song request form, reached through a search that finds nothing and then the not-found
 * view's request button. The @Before method walks that path again for each test. Every helper
 * reads views from the current screen, since each step replaces the fragment. Submit is enabled
 * only once song and artist are both filled. A sent request shows a dialog whose positive button
 * leads back to the search screen, while a refused one shows the server error and leaves the form
 * open.
 */
package app.search.results

import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import evolution.studio.evoclubuserseries.R
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A song the search does not find is requested from the not-found view; song and artist are required. */
@RunWith(RobolectricTestRunner::class)
class SearchReplyFragmentTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: FragmentActivity

    @Before
    fun openRequestForm() {
        AppHost.boot()
        main = AppHost.start(AppHost.installCatalogue()).get() as FragmentActivity
        AppHost.settle()
        view<View>(R.id.toolbar_side_image).performClick()
        until { current() is SearchFragment }
        // lullaby finds no match in the installed catalogue, so the search ends on the not-found
        // view.
        view<EditText>(R.id.search_text).setText("lullaby")
        view<EditText>(R.id.search_text).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        until { view<View>(R.id.search_not_found_container).visibility == View.VISIBLE }
        // The not-found view's button opens the request form.
        view<View>(R.id.not_found_reply_button).performClick()
        until { current() is SearchReplyFragment }
    }

    private fun current(): Fragment = AppHost.screen(main)!!

    /**
     * The caller chooses T; findViewById casts to it without a check.
     */
    private fun <T : View> view(id: Int): T = current().requireView().findViewById(id)

    /**
     * Fails with timed out rather than returning, so each wait in the setup also guards it.
     */
    private fun until(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) AppHost.settle(50)
        assertTrue("timed out", done())
    }

    /**
     * Sets all three fields on every call; comment defaults to empty, so each call also clears an
     * earlier comment.
     */
    private fun fill(song: String, artist: String, comment: String = "") {
        view<EditText>(R.id.search_reply_song_enter).setText(song)
        view<EditText>(R.id.search_reply_artist_enter).setText(artist)
        view<EditText>(R.id.search_reply_comment_enter).setText(comment)
    }

    private fun submit() = view<View>(R.id.search_reply_submit_text)

    @Test
    fun songAndArtistAreRequired() {
        // The empty form starts with submit disabled.
        assertFalse(submit().isEnabled)
        fill("Lullaby for the Moon", "")
        assertFalse(submit().isEnabled)
        // A comment does not make up for a missing song.
        fill("", "Northbound Trio", "please")
        assertFalse(submit().isEnabled)
        fill("Lullaby for the Moon", "Northbound Trio")
        // Song and artist together enable submit; the comment stays optional.
        assertTrue(submit().isEnabled)
    }

    @Test
    fun aRequestIsSentThenTheThanksLeadBack() {
        fill("Lullaby for the Moon", "Northbound Trio", "for our anniversary")
        submit().performClick()
        val dialog = AppHost.awaitDialog() as AlertDialog
        assertEquals(app.getString(R.string.search_reply_success), AppHost.message(dialog))
        // The positive button of the thanks dialog leads back to the search screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { current() is SearchFragment }
    }

    @Test
    fun aRefusedRequestShowsTheServerError() {
        // Blank text counts as filled here; the backend refuses it.
        fill(" ", " ")
        submit().performClick()
        assertEquals(app.getString(R.string.error_server_404), AppHost.message(AppHost.awaitDialog()))
        // After the error the form is still the current screen.
        assertTrue(current() is SearchReplyFragment)
    }
}
