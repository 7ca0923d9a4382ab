package app.ui.fragment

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

/** The songs of the monthly updates: the latest from the catalogue home, the others from the list of all updates. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class UpdateTest {

    private lateinit var main: MainActivity

    @Before
    fun openLatestUpdate() {
        AppHost.boot()
        main = AppHost.openCategory(R.id.category_new_text)
    }

    private fun top() = AppHost.screen(main)!!

    private fun texts(id: Int) = AppHost.visibleTexts(top().requireView().findViewById<View>(id))

    private fun songs() = texts(R.id.update_recycler).chunked(2).map { it[0] }

    @Test
    fun theCatalogueOpensTheLatestUpdateWhichSorts() {
        assertTrue(top() is UpdateFragment)
        assertEquals(listOf("Update 3, February 2025", "By artist"), texts(R.id.toolbar))
        // Aigerim Nur, Anna Veter, Anna Veter & Mira Solen, Kite and Compass (twice).
        assertEquals(listOf("Қызыл алма", "Осенний вальс", "Два берега"), songs().take(3))
        assertEquals(setOf("Compass Rose", "Kites over Harbour"), songs().drop(3).toSet())

        top().requireView().findViewById<View>(R.id.navigation_sort_text).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sort_song_button).performClick()
        AppHost.settle(2_000)
        assertEquals(listOf("Compass Rose", "Kites over Harbour", "Два берега", "Осенний вальс", "Қызыл алма"), songs())
    }

    @Test
    fun allUpdatesAreListedByYearAndOpenTheirSongs() {
        top().requireView().findViewById<View>(R.id.navigation_update_text).performClick()
        AppHost.settle(2_000)
        assertTrue(top() is UpdateAllFragment)
        // Each update once, with its month and how many songs it brought (not how many formats).
        assertEquals(listOf("Updates of 2025", "Update 3", "February 2025", "5", "songs",
            "Updates of 2024", "Update 2", "December 2024", "5", "songs", "Update 1", "October 2024", "4", "songs"),
            texts(R.id.update_all_recycler))

        val list = top().requireView().findViewById<RecyclerView>(R.id.update_all_recycler)
        (0 until list.childCount).map { list.getChildAt(it) }.first { "Update 2" in AppHost.visibleTexts(it) }.performClick()
        AppHost.settle(2_000)
        assertTrue(top() is UpdateFragment)
        assertEquals("Update 2, December 2024", texts(R.id.toolbar_subtitle_text).single())
        // Each song once, though two of them come in two formats; Static on the Radio is blacklisted.
        assertEquals(listOf("7 Bridges Home", "Iron Bridge", "Long Road North", "Белый парус"), songs().sorted())
    }
}
