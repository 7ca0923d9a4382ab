/*
 * Drives the song catalogue's genre and language screens through the real activity under
 * Robolectric and checks which song titles remain. Each test starts in openSongs on the song
 * category, reaches a filter screen with open, picks rows with tapRow and reads the list back with
 * songs. Every helper goes through top, so it acts on whatever screen AppHost reports as current
 * at the moment of the call.
 */
package app.catalog

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.artist.SongAllFragment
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
import org.robolectric.shadows.ShadowToast

/** The genre and language filters of all songs, picked on their own screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class FilterTest {

    private lateinit var main: MainActivity

    @Before
    fun openSongs() {
        AppHost.boot()
        main = AppHost.openCategory(R.id.category_song_text)
    }

    private fun top() = AppHost.screen(main)!!

    private fun texts(id: Int) = AppHost.visibleTexts(top().requireView().findViewById<View>(id))

    /**
     * Each song row carries two visible texts with the title first, so pairs are taken and the
     * first kept: ["Harbour Lights", x, "Iron Bridge", y] becomes ["Harbour Lights", "Iron
     * Bridge"].
     */
    private fun songs() = texts(R.id.song_all_recycler).chunked(2).map { it[0] }

    /** Taps the row of a list that shows [text]. */
    private fun tapRow(list: Int, text: String) {
        // Only children the RecyclerView has laid out are searched, so a row off screen is not
        // found and first throws NoSuchElementException.
        val recycler = top().requireView().findViewById<RecyclerView>(list)
        (0 until recycler.childCount).map { recycler.getChildAt(it) }.first { text in AppHost.visibleTexts(it) }.performClick()
        AppHost.settle(500)
    }

    private fun open(button: Int) {
        top().requireView().findViewById<View>(button).performClick()
        AppHost.settle(2_000)
    }

    @Test
    fun aGenreNarrowsTheSongs() {
        open(R.id.navigation_genre_text)
        assertTrue(top() is GenreFragment)
        // After the header texts come name and count pairs; the Folk count of 3 matches the three
        // titles asserted after picking it.
        assertEquals(listOf("Genre", "All songs", "Songs: 13", "Pop", "Songs: 3", "Folk", "Songs: 3", "Retro", "Songs: 2"),
            AppHost.visibleTexts(top().requireView()).take(9))
        tapRow(R.id.genre_recycler, "Folk")
        AppHost.settle(1_500)
        assertTrue(top() is SongAllFragment)
        assertEquals("Folk", texts(R.id.toolbar_subtitle_text).single())
        assertEquals(listOf("Қызыл алма", "Осенний вальс", "Long Road North"), songs())

        // "All songs" lifts the filter.
        open(R.id.navigation_genre_text)
        tapRow(R.id.genre_recycler, "All songs")
        AppHost.settle(1_500)
        assertEquals(13, songs().size)
    }

    @Test
    fun languagesNarrowTheSongs() {
        open(R.id.navigation_language_text)
        assertTrue(top() is LanguageFragment)
        assertEquals(listOf("All languages", "English", "Русский", "Қазақша"), texts(R.id.language_recycler))
        // Languages toggle: after this tap the confirmed list has 10 of the 13 songs and lacks
        // Осенний вальс, so the tap takes Русский off.
        tapRow(R.id.language_recycler, "Русский")
        open(R.id.toolbar_side_image)
        assertTrue(top() is SongAllFragment)
        assertEquals(listOf("Harbour Lights", "Iron Bridge", "Glass Orchard", "Compass Rose", "Қызыл алма", "Paper Moon Parade",
            "7 Bridges Home", "Kites over Harbour", "Saltwater Waltz", "Long Road North"), songs())
    }

    @Test
    fun atLeastOneLanguageStaysSelected() {
        open(R.id.navigation_language_text)
        // The header row takes every language off at once.
        tapRow(R.id.language_recycler, "All languages")
        open(R.id.toolbar_side_image)
        // With nothing selected the confirm is refused: the toast carries R.string.error_language
        // and the language screen stays on top.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_language), ShadowToast.getTextOfLatestToast())
        assertTrue(top() is LanguageFragment)
        // One language is enough.
        tapRow(R.id.language_recycler, "Қазақша")
        open(R.id.toolbar_side_image)
        assertTrue(top() is SongAllFragment)
        assertEquals(listOf("Қызыл алма"), songs())
    }
}
