/*
 * Follows the artist path through the catalogue: the artist category, one artist's page, then a
 * song's card. Each step waits through SongCard.await until the needed view exists and has data,
 * then taps a row found by its text.
 */
package app.song.current

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import evolution.studio.evoclubuserseries.R
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The artist page, with the artist's songs. */
@RunWith(RobolectricTestRunner::class)
class CurrentArtistFragmentTest {

    @Before
    fun boot() = AppHost.boot()

    @Test
    fun artistRowOpensTheArtistsSongsAndASongOpensItsCard() {
        val main = SongCard.main()
        SongCard.await { main.findViewById<View>(R.id.category_artist_button) }.performClick()
        SongCard.tapRow(SongCard.await { main.findViewById<RecyclerView>(R.id.artist_all_recycler)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }, "Northbound Trio")
        val page = SongCard.await { SongCard.top<CurrentArtistFragment>(main)?.view?.findViewById<RecyclerView>(R.id.artist_current_recycler)?.takeIf { it.adapter != null } }
        // Each position is scrolled into view and settled so its holder is bound before its texts
        // are read.
        val rows = (0 until page.adapter!!.itemCount).map { position ->
            page.scrollToPosition(position)
            AppHost.settle(50)
            SongCard.texts(page.findViewHolderForAdapterPosition(position)!!.itemView)
        }
        // The header (name, song count), then the songs, without the blacklisted one (Static on the Radio, code 10060).
        assertEquals(listOf(listOf("Northbound Trio", "3"), listOf("7 Bridges Home"), listOf("Iron Bridge"), listOf("Long Road North")), rows)

        // Tapping a song row on the artist page opens that song's card.
        SongCard.tapRow(page, "Iron Bridge")
        val card = SongCard.await { SongCard.top<CurrentSongFragment>(main)?.let(SongCard::header) }
        // The card's header starts with the song title, then its artist.
        assertEquals(listOf("Iron Bridge", "Northbound Trio"), SongCard.texts(card).take(2))
    }
}
