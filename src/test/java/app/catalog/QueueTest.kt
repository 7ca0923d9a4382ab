/*
 * Exercises the club queue end to end: a table is seated with Club.seat, songs are ordered from
 * their card through order, and the queue screen, reached with Club.menu, is read row by row
 * through queueRows. Most steps wait with SongCard.await, given a block that yields null until the
 * expected dialog or view is there, because the console's replies come some time after the tap. A
 * second client built with Club.Guest and AppHost.console acts as another device at a table,
 * adding or removing queue entries behind the app's back. The Wi-Fi test drives
 * ConnectivityManager's shadow, and the last test runs with no table seated.
 */
package app.catalog

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.settings.SettingsStore
import app.song.current.CurrentArtistFragment
import app.song.current.SongCard
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.ConnectActivity
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity
import host.AppHost
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Songs ordered from their card reach the club queue, which lists them; a queued song is removed or changed;
 * the console's refusals get their dialogs. Main's lost-Wi-Fi dialog.
 */
@RunWith(RobolectricTestRunner::class)
class QueueTest {

    @Before
    fun boot() = AppHost.boot()

    /**
     * One list of visible texts per row the RecyclerView has attached; an empty queue gives an
     * empty list, which the awaits below treat as not ready yet.
     */
    private fun queueRows(main: MainActivity): List<List<String>> {
        val list = main.findViewById<RecyclerView>(R.id.queue_recycler)
        return (0 until list.childCount).map { AppHost.visibleTexts(list.getChildAt(it)) }
    }

    /**
     * Reads the backend's order history as raw text, authenticated as this device by its id as
     * bearer token; HttpURLConnection's inputStream throws on an error status, which fails the
     * test.
     */
    private fun orderHistory(): String {
        val connection = URL(AppHost.backendUrl() + "/api/order_history").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer " + SettingsStore(RuntimeEnvironment.getApplication()).deviceId)
        return connection.inputStream.bufferedReader().readText()
    }

    @Test
    fun anOrderShowsInTheQueueAndARemovedSongIsGone() {
        val main = Club.seat("queue", 3)
        // The console's reply: the added-song notice; the order goes to the guest's order history too.
        val added = order(main, "Harbour Lights")
        assertEquals(main.getString(R.string.order_song_add), added.findViewById<TextView>(R.id.message_text).text.toString())
        added.findViewById<View>(R.id.dialog_ok_text).performClick()
        // The quotes make the match a JSON string value, so 10010 inside a longer number does not
        // count.
        assertTrue(orderHistory().contains("\"10010\""))
        Club.menu(main, R.id.item_queue)
        SongCard.await { queueRows(main).takeIf { it.isNotEmpty() } }
        // Each row's first text is the table number passed to Club.seat (3 here), then the title.
        assertEquals(listOf(listOf("3", "Harbour Lights")), queueRows(main).map { it.take(2) })
        assertEquals("1", main.findViewById<TextView>(R.id.song_count_text).text.toString())
        // The guest's own order opens its dialog; removing it leaves the queue empty.
        main.findViewById<RecyclerView>(R.id.queue_recycler).getChildAt(0).performClick()
        val about = SongCard.await { AppHost.awaitDialog()?.takeIf { it.findViewById<View>(R.id.queue_delete_container) != null } }
        about.findViewById<View>(R.id.queue_delete_container).performClick()
        val removed = SongCard.await { AppHost.awaitDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.message_text) != null } }
        assertEquals(main.getString(R.string.order_song_delete), removed.findViewById<TextView>(R.id.message_text).text.toString())
        removed.findViewById<View>(R.id.dialog_ok_text).performClick()
        // The count is awaited until visible and 0 before the rows are checked, since an empty row
        // list alone would also hold before the queue loads.
        SongCard.await { main.findViewById<TextView>(R.id.song_count_text)?.takeIf { it.visibility == View.VISIBLE && it.text.toString() == "0" } }
        assertEquals(emptyList<List<String>>(), queueRows(main))
    }

    /** Orders [title] from its card and returns the console's reply dialog. */
    private fun order(main: MainActivity, title: String): android.app.Dialog {
        val card = SongCard.open(main, title)
        SongCard.header(card)!!.findViewById<View>(R.id.song_header_order_button).performClick()
        // Replies use different layouts: notices fill message_text, the denial fills reason_text,
        // and others use the platform message view, so any of the three marks the reply.
        return SongCard.await { AppHost.awaitDialog()?.takeIf { it.isShowing && listOf(R.id.message_text, R.id.reason_text, android.R.id.message).any { id -> it.findViewById<View>(id) != null } } }
    }

    @Test
    fun songsTheClubRefusesGetTheirOwnDialogs() {
        // The extra arguments name song codes the console refuses, 10010 (Harbour Lights) as
        // blacklisted and 10020 as missing, and each refusal message embeds its code.
        val main = Club.seat("queue-refused", 4, "--blacklist", "10010", "--missing", "10020")
        val blacklisted = order(main, "Harbour Lights")
        assertEquals(main.getString(R.string.order_blacklist, "10010"), AppHost.message(blacklisted))
        blacklisted.dismiss()
        // The first back closes the card's lyrics coach mark, the second the card.
        repeat(2) {
            main.onBackPressedDispatcher.onBackPressed()
            AppHost.settle()
        }
        val missing = order(main, "Paper Moon Parade")
        assertEquals(main.getString(R.string.song_is_missing, "10020"), AppHost.message(missing))
    }

    @Test
    fun removingASongAnotherGuestRemovedIsRefused() {
        val main = Club.seat("queue-gone", 5)
        order(main, "Harbour Lights").findViewById<View>(R.id.dialog_ok_text).performClick()
        Club.menu(main, R.id.item_queue)
        SongCard.await { queueRows(main).takeIf { it.isNotEmpty() } }
        main.findViewById<RecyclerView>(R.id.queue_recycler).getChildAt(0).performClick()
        val about = SongCard.await { AppHost.awaitDialog()?.takeIf { it.findViewById<View>(R.id.queue_delete_container) != null } }
        // Another device at the table takes the song off the queue first.
        val guest = Club.Guest(AppHost.console("--pin", "", "--name", "queue-gone"), 5)
        // The result holds the table's queue; its only entry is the song just ordered, and its
        // code, temp and tone are sent back so the removal matches exactly that entry.
        val song = guest.call("get_queue_data", JSONObject()).getJSONArray("result").getJSONObject(0)
        guest.call("remove_from_queue", JSONObject().put("table", 5).put("code", song.getInt("code")).put("temp", song.getInt("temp")).put("tone", song.getInt("tone")))
        about.findViewById<View>(R.id.queue_delete_container).performClick()
        assertEquals(main.getString(R.string.order_deny_delete), SongCard.await { AppHost.message(AppHost.awaitDialog()) })
    }

    @Test
    fun theSongThatStartsPlayingIsMarkedInTheQueue() {
        val main = Club.seat("queue-playing", 8)
        Club.menu(main, R.id.item_queue)
        // Another guest at table 1 queues 10010 with zero tempo and key offsets; the app's first
        // queue row must then carry R.string.order_now_play, and the await itself is this test's
        // only check.
        Club.Guest(AppHost.console("--pin", "", "--name", "queue-playing"), 1)
            .call("add_to_queue", JSONObject().put("table", 1).put("code", 10010).put("temp", 0).put("tone", 0))
        SongCard.await { queueRows(main).takeIf { main.getString(R.string.order_now_play) in it.firstOrNull().orEmpty() } }
    }

    @Test
    fun orderingASongTheTableHasQueuedIsDenied() {
        val main = Club.seat("queue-deny", 2)
        order(main, "Harbour Lights").findViewById<View>(R.id.dialog_ok_text).performClick()
        AppHost.settle()
        val denied = order(main, "Harbour Lights")
        // The first order was confirmed and stays queued, so the same song from the same table is
        // refused, with the reason in reason_text rather than the notice layout.
        assertEquals(main.getString(R.string.order_del_deny), denied.findViewById<TextView>(R.id.reason_text).text.toString())
    }

    @Test
    fun aQueuedSongBecomesAFavouriteAndOpensItsArtist() {
        val main = Club.seat("queue-actions", 1)
        order(main, "Paper Moon Parade").findViewById<View>(R.id.dialog_ok_text).performClick()
        Club.menu(main, R.id.item_queue)
        // Each call taps row 0 again and waits for a fresh song dialog, so the label checked next
        // reflects the state after the favourite tap.
        fun about(): android.app.Dialog {
            SongCard.await { main.findViewById<RecyclerView>(R.id.queue_recycler).getChildAt(0) }.performClick()
            return SongCard.await { AppHost.awaitDialog()?.takeIf { it.findViewById<View>(R.id.queue_artist_container) != null } }
        }
        about().findViewById<View>(R.id.queue_favorite_container).performClick()
        AppHost.settle()
        assertEquals(main.getString(R.string.order_del_favor), about().findViewById<TextView>(R.id.queue_favorite_container).text.toString())
        // The dialog just reopened by about() is fetched again to tap its artist entry.
        AppHost.awaitDialog()!!.findViewById<View>(R.id.queue_artist_container).performClick()
        // The song's artist (Paper Moon Parade is song 2, by artist 1).
        val header = SongCard.await { SongCard.top<CurrentArtistFragment>(main)?.view?.findViewById<RecyclerView>(R.id.artist_current_recycler)?.findViewHolderForAdapterPosition(0) }
        assertEquals("The Paper Lanterns", SongCard.texts(header.itemView).first())
    }

    @Test
    fun aQueuedSongChangedForOneFromTheCatalogue() {
        val main = Club.seat("queue-change", 6)
        order(main, "Harbour Lights").findViewById<View>(R.id.dialog_ok_text).performClick()
        Club.menu(main, R.id.item_queue)
        SongCard.await { queueRows(main).takeIf { it.isNotEmpty() } }
        main.findViewById<RecyclerView>(R.id.queue_recycler).getChildAt(0).performClick()
        SongCard.await { AppHost.awaitDialog()?.takeIf { it.findViewById<View>(R.id.queue_change_container) != null } }
            .findViewById<View>(R.id.queue_change_container).performClick()
        SongCard.await { AppHost.awaitDialog()?.takeIf { it.findViewById<View>(R.id.queue_change_catalog_container) != null } }
            .findViewById<View>(R.id.queue_change_catalog_container).performClick()
        // The catalogue's song list opens; the song picked there replaces the queued one.
        SongCard.tapRow(SongCard.await { main.findViewById<RecyclerView>(R.id.song_all_recycler)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }, "Paper Moon Parade")
        val card = SongCard.await { SongCard.top<app.song.current.CurrentSongFragment>(main)?.takeIf { SongCard.header(it) != null } }
        SongCard.header(card)!!.findViewById<View>(R.id.song_header_order_button).performClick()
        val changed = SongCard.await { AppHost.awaitDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.message_text) != null } }
        assertEquals(main.getString(R.string.order_is_change), changed.findViewById<TextView>(R.id.message_text).text.toString())
        changed.findViewById<View>(R.id.dialog_ok_text).performClick()
        Club.menu(main, R.id.item_queue)
        // The await holds only when the queue is exactly one row for table 6 with the new title,
        // so the old song was replaced rather than joined by a second.
        SongCard.await { queueRows(main).map { it.take(2) }.takeIf { it == listOf(listOf("6", "Paper Moon Parade")) } }
    }

    @Test
    fun losingTheWifiShowsItsDialogAndItsReturnTakesItAway() {
        val main = Club.seat("wifi", 7)
        val connectivity = main.getSystemService(ConnectivityManager::class.java)
        // Builds fresh capabilities each time, with the Wi-Fi transport only when on, sets them on
        // the active network and broadcasts the connectivity change so the app reads the new
        // state.
        fun wifi(on: Boolean) {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            if (on) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
            main.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
            AppHost.settle()
        }
        wifi(false)
        val lost = SongCard.await { AppHost.awaitDialog()?.takeIf { AppHost.message(it) == main.getString(R.string.error_lost_wifi) } }
        wifi(true)
        // The same dialog object must be dismissed, not merely covered by another.
        assertFalse(lost.isShowing)
    }

    @Test
    fun withoutATableTheQueueOffersToConnect() {
        val main = AppHost.openMain()
        AppHost.settle()
        Club.menu(main, R.id.item_queue)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.console_connect_container).visibility)
        main.findViewById<View>(R.id.console_connect_button).performClick()
        // With no table seated the connect button leads to ConnectActivity, checked by the class
        // name of the next started activity's intent.
        assertEquals(ConnectActivity::class.java.name, AppHost.awaitNextActivity()?.component?.className)
    }
}
