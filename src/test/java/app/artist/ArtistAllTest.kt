/*
 * Robolectric tests of the all-artists screen. Before every test the app host is booted and the
 * artist category is opened again, so each test starts from a fresh screen in popular order. The
 * artist list is read as the visible texts of its recycler. The w400dp-h1400dp qualifier sets a
 * tall screen.
 */
package app.artist

import android.view.View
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

/** All artists, opened from the catalogue home, by popularity or by name, narrowed by genre. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class ArtistAllTest {

    private lateinit var main: MainActivity

    @Before
    fun openArtists() {
        AppHost.boot()
        main = AppHost.openCategory(R.id.category_artist_text)
    }

    private fun screen() = AppHost.screen(main)!!.requireView()

    /**
     * The texts of the artist recycler in display order, so the assertions see the order as laid
     * out.
     */
    private fun artists() = AppHost.visibleTexts(screen().findViewById<View>(R.id.artist_all_recycler))

    @Test
    fun opensFromTheCatalogueInPopularOrderAndSortsByName() {
        assertTrue(AppHost.screen(main) is ArtistAllFragment)
        // The default order is popularity; of the seven rows, the duet row comes last.
        assertEquals(listOf("The Paper Lanterns", "Anna Veter", "Northbound Trio", "Mira Solen", "Kite and Compass", "Aigerim Nur",
            "Anna Veter & Mira Solen"), artists())

        screen().findViewById<View>(R.id.navigation_sort_text).performClick()
        // The sort text opens a dialog, and its alphabetical button is pressed in the latest
        // dialog shown.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sort_alpha_button).performClick()
        // Waits for the re-sort to reach the list before it is read.
        AppHost.settle(2_000)
        assertEquals(listOf("Aigerim Nur", "Anna Veter", "Anna Veter & Mira Solen", "Kite and Compass", "Mira Solen", "Northbound Trio",
            "The Paper Lanterns"), artists())
    }

    @Test
    fun aGenreNarrowsTheArtists() {
        screen().findViewById<View>(R.id.navigation_genre_text).performClick()
        AppHost.settle(2_000)
        // The genre screen counts artists here.
        val genres = screen().findViewById<RecyclerView>(R.id.genre_recycler)
        // dropWhile skips to the Folk row, and take(2) pairs its name with the count text that
        // follows it.
        assertEquals(listOf("Folk", "Artists: 3"), AppHost.visibleTexts(genres).dropWhile { it != "Folk" }.take(2))
        // Finds the Folk row view itself among the laid-out children, because clicking that row
        // opens the filtered artists.
        val folk = (0 until genres.childCount).map { genres.getChildAt(it) }.first { "Folk" in AppHost.visibleTexts(it) }
        folk.performClick()
        AppHost.settle(2_000)
        assertTrue(AppHost.screen(main) is ArtistAllFragment)
        assertEquals("Folk", AppHost.visibleTexts(screen().findViewById<View>(R.id.toolbar_subtitle_text)).single())
        // Compared as a set, so only membership is checked: three single artists, and the duet row
        // is left out.
        assertEquals(setOf("Anna Veter", "Northbound Trio", "Aigerim Nur"), artists().toSet())
    }
}
