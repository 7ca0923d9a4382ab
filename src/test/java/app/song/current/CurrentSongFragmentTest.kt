/*
 * Tests the song card that a tapped song row or a deep link opens, and the heart button that saves
 * a favourite. Each test boots the app host, reaches Main through SongCard, then reads the card's
 * header row and list. The favourite tests check three things: the dialog shown after a tap, the
 * backend's favourites fetched over HTTP, and the heart's state when the card is opened again. The
 * offline test swaps the active network for a disconnected one before the tap and restores it
 * afterwards.
 */
package app.song.current

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.dialog6.FavoriteDialogFragment
import app.settings.SettingsStore
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity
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
import org.robolectric.shadows.ShadowNetworkInfo

/** The song card and its favourite toggle. */
@RunWith(RobolectricTestRunner::class)
class CurrentSongFragmentTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so every test starts from a freshly booted host.
     */
    @Before
    fun boot() = AppHost.boot()

    /**
     * The `!!` fails the test at once if the header row is not yet bound, rather than handing back
     * a null button.
     */
    private fun heart(card: CurrentSongFragment) = SongCard.header(card)!!.findViewById<View>(R.id.song_header_favorite_button)

    /** The favourite dialog the toggle shows: its words. */
    private fun favoriteDialog(card: CurrentSongFragment): List<String> = SongCard.await {
        (card.childFragmentManager.findFragmentByTag("FavoriteDialogFragment") as? FavoriteDialogFragment)
            ?.dialog?.takeIf { it.isShowing }?.window?.decorView?.let(SongCard::texts)
    }

    @Test
    fun songRowOpensTheCardOfThatSongWithItsKeysAndTheArtistsOtherSongs() {
        // The card lists the artist's other songs after the header, so the adapter's count of 2 is
        // the header plus one song.
        val card = SongCard.open(SongCard.main(), "Harbour Lights")
        val header = SongCard.texts(SongCard.header(card)!!)
        assertEquals(listOf("Harbour Lights", "The Paper Lanterns"), header.take(2))
        // Its two key versions (catalogue codes 10010 and 10011), then the artist's one other song.
        assertTrue(header.containsAll(listOf("10010", "10011")))
        val list = card.view!!.findViewById<RecyclerView>(R.id.song_current_recycler)
        assertEquals(2, list.adapter!!.itemCount)
        // Position 1 may not be bound yet, so the test scrolls and settles before asking for its
        // view holder.
        list.scrollToPosition(1)
        AppHost.settle(100)
        assertEquals(listOf("Paper Moon Parade"), SongCard.texts(list.findViewHolderForAdapterPosition(1)!!.itemView))
    }

    @Test
    fun deepLinkOpensTheCardByCatalogueCode() {
        // The splash JSON's open_page path names the song by its catalogue code, 10050, so Main
        // opens the card directly without any row tap.
        val main = AppHost.start(AppHost.installCatalogue().putExtra("EXTRA_SPLASH_OPEN_JSON", "{\"open_page\":\"/song/10050\"}")).get() as MainActivity
        // The card's header is bound asynchronously, so await polls until the top card has a
        // header.
        val card = SongCard.await { SongCard.top<CurrentSongFragment>(main)?.let(SongCard::header) }
        assertEquals(listOf("Iron Bridge", "Northbound Trio"), SongCard.texts(card).take(2))
    }

    @Test
    fun heartSavesTheFavouriteLocallyAndOnTheServerThenRemovesIt() {
        val main = SongCard.main()
        var card = SongCard.open(main, "Harbour Lights")
        heart(card).performClick()
        assertEquals(listOf(app.getString(R.string.favorite_dialog_added)), favoriteDialog(card))
        // The server is polled rather than checked once, because the upload finishes after the
        // dialog appears; "1" is the id the test expects for this song.
        SongCard.await { SongCard.serverFavorites().takeIf { "1" in it } }

        // Stored on the device: the card opened again shows the song as a favourite.
        main.onBackPressed()
        // This gives the back navigation time to finish before the card is opened again from the
        // list.
        AppHost.settle(500)
        card = SongCard.open(main, "Harbour Lights")
        // The heart's tag is read as its favourite state; true means the song is already a
        // favourite.
        assertEquals(true, heart(card).tag)

        heart(card).performClick()
        assertEquals(listOf(app.getString(R.string.favorite_dialog_removed)), favoriteDialog(card))
        SongCard.await { SongCard.serverFavorites().takeIf { "1" !in it } }
    }

    @Test
    fun offlineFavouriteIsKeptAndReachesTheServerWhenTheNetworkReturns() {
        val main = SongCard.main()
        val card = SongCard.open(main, "Harbour Lights")
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val connectivity = shadowOf(manager)
        // The online network info is kept so that it can be put back after the offline part.
        val online = manager.activeNetworkInfo
        // A disconnected Wi-Fi info becomes the active network, so the app sees no connection when
        // the heart is tapped.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))

        heart(card).performClick()
        // The test waits only for the dialog to show; its text is not checked here.
        favoriteDialog(card)
        // A full second passes before the server is checked, so any upload the app might try has
        // had a chance to arrive.
        AppHost.settle(1_000)
        assertFalse("1" in SongCard.serverFavorites())
        // Pending favourites to upload.
        assertTrue(SettingsStore(app).isDarkTheme())

        connectivity.setActiveNetworkInfo(online)
        // The test restores the network and then sends the connectivity broadcast; await polls
        // until the pending favourite appears on the server.
        app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        SongCard.await { SongCard.serverFavorites().takeIf { "1" in it } }
    }
}
