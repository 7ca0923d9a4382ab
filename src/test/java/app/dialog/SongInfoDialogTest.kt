package app.dialog

import android.view.View
import app.song.current.SongCard
import evolution.studio.evoclubuserseries.R
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The song card's info icon shows the song's update and credits. */
@RunWith(RobolectricTestRunner::class)
class SongInfoDialogTest {

    @Before
    fun boot() = AppHost.boot()

    @Test
    fun infoIconShowsTheUpdateAndCreditsOfTheSong() {
        val card = SongCard.open(SongCard.main(), "Paper Moon Parade")
        card.view!!.findViewById<View>(R.id.toolbar_current_info_image).performClick()
        val dialog = SongCard.await { (card.childFragmentManager.findFragmentByTag("SongInfoDialog") as? SongInfoDialog)?.takeIf { it.dialog?.isShowing == true }?.view }
        // Update 1 came out in October 2024; the song's credits from the catalogue.
        assertEquals(listOf("Paper Moon Parade", "No. 1", "2024, October", "Rightholder", "Lantern Songs", "Publisher", "Northwind Music",
            "Music", "Tom Lanier", "Lyrics", "Ellen Marsh", "OK"), SongCard.texts(dialog))
    }
}
