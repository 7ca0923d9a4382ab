/*
 * Robolectric tests of the all-songs screen opened from the song category. Each test boots the app
 * host again and reads song titles from the recycler. sortBy opens the sort dialog from the sort
 * text, presses one button in the latest dialog and waits two seconds, so the new order is in
 * place before anything is read.
 */
package app.artist

import android.view.View
import app.adapter4.IndexedAdapter
import androidx.recyclerview.widget.RecyclerView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** All songs, opened from the catalogue home, sorted by popularity, newness or title (with its A–Z index). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class SongAllTest {

    private lateinit var main: MainActivity

    @Before
    fun openSongs() {
        AppHost.boot()
        main = AppHost.openCategory(R.id.category_song_text)
    }

    private fun screen() = AppHost.screen(main)!!.requireView()

    /**
     * Each row gives two visible texts with the title first; chunked(2) keeps the first of each
     * pair, so a row showing a different number of texts would misalign the titles.
     */
    private fun titles() = AppHost.visibleTexts(screen().findViewById<View>(R.id.song_all_recycler)).chunked(2).map { it[0] }

    private fun sortBy(button: Int) {
        screen().findViewById<View>(R.id.navigation_sort_text).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        AppHost.settle(2_000)
    }

    @Test
    fun opensFromTheCatalogueInPopularOrder() {
        assertTrue(AppHost.screen(main) is SongAllFragment)
        // The toolbar shows the current sort name first, then the screen title.
        assertEquals(listOf("Popular", "All songs"), AppHost.visibleTexts(screen().findViewById<View>(R.id.toolbar)))
        // Every song but the blacklisted one (Static on the Radio), the most ordered first.
        assertEquals(listOf("Harbour Lights", "Белый парус", "Iron Bridge", "Glass Orchard", "Compass Rose", "Қызыл алма",
            "Два берега", "Paper Moon Parade", "7 Bridges Home", "Осенний вальс", "Kites over Harbour", "Saltwater Waltz",
            "Long Road North"), titles())
    }

    @Test
    fun sortDialogOrdersByTitleWithAnIndexOrByNewness() {
        sortBy(R.id.sort_alpha_button)
        assertEquals("Alphabetical", AppHost.visibleTexts(screen().findViewById<View>(R.id.toolbar))[0])
        // Digit-led titles come first, then Latin titles, then Cyrillic ones, with the
        // Kazakh-letter title last.
        assertEquals(listOf("7 Bridges Home", "Compass Rose", "Glass Orchard", "Harbour Lights", "Iron Bridge", "Kites over Harbour",
            "Long Road North", "Paper Moon Parade", "Saltwater Waltz", "Белый парус", "Два берега", "Осенний вальс", "Қызыл алма"), titles())
        // The fast-scroll popup's letters: the first letter of the row's title.
        val index = screen().findViewById<RecyclerView>(R.id.song_all_recycler).adapter as IndexedAdapter<*>
        // In this order, rows 0, 1 and 9 are the digit title, the first Latin title and the first
        // Cyrillic title, so the letters are 7, C and Б.
        assertEquals(listOf("7", "C", "Б"), listOf(0, 1, 9).map { index.getSectionTitle(it) })

        sortBy(R.id.sort_new_button)
        assertEquals("Newest", AppHost.visibleTexts(screen().findViewById<View>(R.id.toolbar))[0])
        // The latest update's songs first.
        assertEquals(setOf("Compass Rose", "Kites over Harbour", "Два берега", "Осенний вальс", "Қызыл алма"), titles().take(5).toSet())
        // The same holds for the last four: membership only.
        assertEquals(setOf("Harbour Lights", "Paper Moon Parade", "Glass Orchard", "Saltwater Waltz"), titles().takeLast(4).toSet())
        // Outside title order, the index gives an empty letter for the first row.
        assertEquals("", index.getSectionTitle(0))
    }
}
