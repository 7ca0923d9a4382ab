/*
 * Checks the search screen against the installed catalogue: suggestions while typing, results
 * after the keyboard's search action, the blacklist, the full song list behind the more row, and
 * search history. History is either accepted by the backend or kept locally. Before each test the
 * catalogue activity is started and its toolbar side image opens the search. Every step then reads
 * the current screen through AppHost.screen, since navigation replaces the fragment. Texts are
 * collected recursively from visible views, and each wait asserts on timeout so a missing result
 * fails at the wait itself. Pending history is read straight from the search_history table of the
 * app's database.
 */
package app.search.results

import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.settings.SettingsStore
import database.DatabaseProvider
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
import org.robolectric.Shadows.shadowOf
import storage.FileManager

/** The search screen, opened from the catalogue's toolbar, queries the native search library. */
@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: FragmentActivity

    @Before
    fun openSearch() {
        AppHost.boot()
        // installCatalogue gives the intent to start, and get() returns the activity created from
        // it.
        main = AppHost.start(AppHost.installCatalogue()).get() as FragmentActivity
        AppHost.settle()
        current().requireView().findViewById<View>(R.id.toolbar_side_image).performClick()
        // Opening the search replaces the current fragment, so the test waits until the screen is
        // a SearchFragment.
        until { current() is SearchFragment }
    }

    /**
     * Looked up on each call, so helpers see the screen showing now rather than one from an
     * earlier step.
     */
    private fun current(): Fragment = AppHost.screen(main)!!

    /**
     * Polls with 50 ms settles and fails with timed out if the condition never holds, so no test
     * goes on with a missing screen.
     */
    private fun until(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) AppHost.settle(50)
        assertTrue("timed out", done())
    }

    /** The texts shown by the view with this id of the current screen. */
    private fun texts(id: Int): List<String> = textsOf(current().requireView().findViewById(id))

    private fun textsOf(view: View): List<String> {
        // A hidden view hides its whole subtree: nothing under a GONE or INVISIBLE parent is
        // collected.
        if (view.visibility != View.VISIBLE) return emptyList()
        // EditText is a TextView too, so it is excluded to keep the typed query out; blank texts
        // are dropped.
        if (view is TextView && view !is EditText) return listOfNotNull(view.text.toString().takeIf { it.isNotBlank() })
        // Children are walked in order, so the list follows layout order; views that are neither
        // text nor groups add nothing.
        return if (view is ViewGroup) (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) } else emptyList()
    }

    /** The texts of every row of a list of the current screen, scrolled into view one by one. */
    private fun rows(id: Int): List<String> {
        val list = current().requireView().findViewById<RecyclerView>(id)
        return (0 until list.adapter!!.itemCount).flatMap { position ->
            list.scrollToPosition(position)
            // Each position is scrolled to and settled so its holder is bound; for a row off
            // screen findViewHolderForAdapterPosition gives null and the !! fails.
            AppHost.settle(100)
            textsOf(list.findViewHolderForAdapterPosition(position)!!.itemView)
        }
    }

    /**
     * Sets the text without submitting; this is enough for suggestions, while results need
     * search().
     */
    private fun type(text: String) = current().requireView().findViewById<EditText>(R.id.search_text).setText(text)

    private fun search(text: String) {
        type(text)
        // Sends the same action the keyboard's search key sends.
        current().requireView().findViewById<EditText>(R.id.search_text).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Opens the app's database anew and reads every request still held in search_history.
     * List(c.count) moves the cursor once per row, and use closes it; an empty list means nothing
     * waits for a sync.
     */
    private fun pendingHistory() =
        DatabaseProvider(app, FileManager(app)).database.rawQuery("SELECT request FROM search_history", null)
            .use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }

    @Test
    fun typingATitleSuggestsItAndSearchingListsIt() {
        type("harbour li")
        // Suggestions appear while typing, before any search is run.
        until { texts(R.id.search_query_recycler).isNotEmpty() }
        // Entries matching every word come first.
        assertEquals(
            listOf("Harbour Lights - The Paper Lanterns", "Kites over Harbour - Kite and Compass"),
            texts(R.id.search_query_recycler)
        )

        search("harbour lights")
        until { texts(R.id.search_result_recycler).isNotEmpty() }
        // containsAll is used because the result list shows other texts besides this row's title
        // and artist.
        assertTrue(texts(R.id.search_result_recycler).containsAll(listOf("Harbour Lights", "The Paper Lanterns")))
    }

    @Test
    fun blacklistedSongsStayOut() {
        // The backend's blacklist holds the code of "Static on the Radio", one of Northbound Trio's four songs.
        type("northbound")
        until { texts(R.id.search_query_recycler).isNotEmpty() }
        // Three songs and the artist row appear; the fourth song, the blacklisted one, is left
        // out.
        assertEquals(
            listOf("Iron Bridge - Northbound Trio", "Long Road North - Northbound Trio", "7 Bridges Home - Northbound Trio", "Northbound Trio"),
            texts(R.id.search_query_recycler)
        )

        search("radio")
        // A query that matches only the blacklisted song ends on the not-found view.
        until { current().requireView().findViewById<View>(R.id.search_not_found_container).visibility == View.VISIBLE }
    }

    @Test
    fun anEmptySearchShowsNotFoundWithoutTheSpinner() {
        search("")
        AppHost.settle()
        // An empty query goes straight to not-found, and the progress view stays hidden.
        assertEquals(View.VISIBLE, current().requireView().findViewById<View>(R.id.search_not_found_container).visibility)
        assertEquals(View.GONE, current().requireView().findViewById<View>(R.id.progress_container).visibility)
    }

    /** The songs' "more" row opens every song hit (the blacklisted one left out). */
    @Test
    fun moreOpensEverySongHit() {
        // A one-letter query is used so the song group reaches its more row.
        search("t")
        until { texts(R.id.search_result_recycler).isNotEmpty() }
        val results = current().requireView().findViewById<RecyclerView>(R.id.search_result_recycler)
        // The more button sits in the last row, so the list is scrolled there before the button is
        // looked up.
        results.scrollToPosition(results.adapter!!.itemCount - 1)
        until { results.findViewById<View>(R.id.more_button) != null }
        results.findViewById<View>(R.id.more_button).performClick()
        // Waits for the song result screen and its adapter; the ?. chain yields null until both
        // exist.
        until { (current() as? SongSearchResultFragment)?.view?.findViewById<RecyclerView>(R.id.result_song_recycler)?.adapter != null }
        // Each row gives its title, then its artist; the last row is the request-a-song entry.
        assertEquals(
            listOf(
                "Harbour Lights", "The Paper Lanterns", "Paper Moon Parade", "The Paper Lanterns", "Iron Bridge", "Northbound Trio",
                "Long Road North", "Northbound Trio", "7 Bridges Home", "Northbound Trio", app.getString(R.string.search_reply_title)
            ),
            rows(R.id.result_song_recycler)
        )
    }

    @Test
    fun aSearchIsUploadedAndKeptInRecentQueries() {
        search("glass orchard")
        until { texts(R.id.search_result_recycler).isNotEmpty() }
        AppHost.settle()
        // The backend took it (201): nothing waits for a later sync.
        assertEquals(emptyList<String>(), pendingHistory())
        // An accepted upload leaves the offline flag unset.
        assertFalse(SettingsStore(app).isOffline())

        // Clearing the query shows recent queries instead of suggestions.
        type("")
        until { texts(R.id.search_query_recycler).isNotEmpty() }
        assertEquals(listOf("glass orchard"), texts(R.id.search_query_recycler))
        // A recent query runs again when tapped.
        current().requireView().findViewById<RecyclerView>(R.id.search_query_recycler).getChildAt(0).performClick()
        // Tapping the recent query runs the search again and brings back its result.
        until { "Glass Orchard" in texts(R.id.search_result_recycler) }
    }

    @Test
    fun offlineASearchIsKeptForALaterSync() {
        // With no active network the upload cannot go out.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        search("glass orchard")
        until { pendingHistory().isNotEmpty() }
        // The request waits in search_history exactly as typed.
        assertEquals(listOf("glass orchard"), pendingHistory())
        // The failed upload also sets the offline flag in SettingsStore.
        assertTrue(SettingsStore(app).isOffline())
    }
}
