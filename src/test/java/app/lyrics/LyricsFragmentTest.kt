/*
 * Opens song cards through SongCard, taps the lyrics icon and inspects the LyricsFragment view
 * once its progress indicator has gone. Expected lyrics are read from the stub backend's data
 * file, so the check follows whatever that file holds. The retry test points the app at a backend
 * process that has already exited, then back at the working one. The coach-mark tests rely on the
 * first card opened after boot showing LyricsHelpFragment.
 */
package app.lyrics

import android.view.View
import android.widget.TextView
import app.song.current.CurrentSongFragment
import app.song.current.SongCard
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity
import host.AppHost
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The song card's lyrics icon opens the song's lyrics, fetched from the backend; the coach mark shows once. */
@RunWith(RobolectricTestRunner::class)
class LyricsFragmentTest {

    @Before
    fun boot() = AppHost.boot()

    /** Taps the card's lyrics icon; returns the lyrics screen once its request has ended. */
    private fun openLyrics(main: MainActivity, card: CurrentSongFragment): View {
        card.view!!.findViewById<View>(R.id.toolbar_current_lyrics_image).performClick()
        // A hidden progress view marks the request as ended, whether it succeeded or failed, so
        // callers then check which state is shown.
        return SongCard.await {
            SongCard.top<LyricsFragment>(main)?.view?.takeIf { it.findViewById<View>(R.id.progress_container).visibility != View.VISIBLE }
        }
    }

    private fun shown(screen: View, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The path is relative to the working directory the tests run in; entries are keyed by song id
     * as a string, and Harbour Lights is id 1.
     */
    private fun lyrics(songId: Int) =
        JSONObject(File("stubs/backend/data/lyrics.json").readText()).getJSONObject("lyrics").getString(songId.toString())

    @Test
    fun lyricsIconShowsTheLyricsOfTheSong() {
        val main = SongCard.main()
        val screen = openLyrics(main, SongCard.open(main, "Harbour Lights"))
        assertEquals("Harbour Lights", screen.findViewById<TextView>(R.id.toolbar_title_text).text.toString())
        assertEquals(true, shown(screen, R.id.lyrics_scroll_view))
        assertEquals(lyrics(1), screen.findViewById<TextView>(R.id.lyrics_text).text.toString())
    }

    @Test
    fun songWithoutLyricsSaysSo() {
        val main = SongCard.main()
        val screen = openLyrics(main, SongCard.open(main, "Iron Bridge"))
        assertEquals(listOf(true, false), listOf(shown(screen, R.id.lyrics_empty_text), shown(screen, R.id.lyrics_scroll_view)))
    }

    @Test
    fun failedRequestOffersARetryThatLoadsTheLyrics() {
        val main = SongCard.main()
        val card = SongCard.open(main, "Harbour Lights")
        // The backend goes away before the lyrics are asked for.
        val (backend, url) = AppHost.startBackend()
        // destroy then waitFor makes sure the process has exited, so the URL it reported fails the
        // lyrics request.
        backend.destroy()
        backend.waitFor()
        AppHost.prefs().edit().putString("PREF_SERVER_URL", url).commit()
        val screen = openLyrics(main, card)
        assertEquals(listOf(true, false), listOf(shown(screen, R.id.lyrics_retry_container), shown(screen, R.id.lyrics_scroll_view)))

        AppHost.prefs().edit().putString("PREF_SERVER_URL", AppHost.backendUrl()).commit()
        screen.findViewById<View>(R.id.lyrics_retry_button).performClick()
        SongCard.await { screen.takeIf { shown(it, R.id.lyrics_scroll_view) } }
        assertEquals(lyrics(1), screen.findViewById<TextView>(R.id.lyrics_text).text.toString())
    }

    @Test
    fun coachMarkShowsOnTheFirstSongCardOnly() {
        val main = SongCard.main()
        SongCard.open(main, "Harbour Lights")
        val help = SongCard.await { SongCard.top<LyricsHelpFragment>(main)?.view }
        help.findViewById<View>(R.id.got_it_button).performClick()
        // The block yields true once no coach mark is on top, ending the await.
        SongCard.await { if (SongCard.top<LyricsHelpFragment>(main) == null) true else null }

        main.onBackPressed()
        AppHost.settle(500)
        SongCard.open(main, "Iron Bridge")
        // The settle gives a coach mark time to appear before asserting that none did.
        AppHost.settle(2_000)
        assertNull(SongCard.top<LyricsHelpFragment>(main))
    }

    @Test
    fun backOnTheCoachMarkClosesOnlyTheCoachMark() {
        val main = SongCard.main()
        val card = SongCard.open(main, "Harbour Lights")
        SongCard.await { SongCard.top<LyricsHelpFragment>(main)?.view }
        main.onBackPressed()
        SongCard.await { if (SongCard.top<LyricsHelpFragment>(main) == null) true else null }
        AppHost.settle(500)
        // The card is still attached after back, so back removed only the coach mark.
        assertTrue(card.isAdded)
    }
}
