/*
 * Robolectric tests of table chat through a console started for each test. Club.seat connects Main
 * to the console at one table. Club.Guest opens a second link at another table and sends and reads
 * raw JSON lines. The blocks passed to SongCard.await give null until the wanted rows, texts or
 * dialog are present, and the tests wait on them that way.
 */
package app.catalog

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.song.current.SongCard
import com.google.android.material.navigation.NavigationView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity
import host.AppHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Chat between tables through the console; a message that comes while the chat is closed. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    @Before
    fun boot() = AppHost.boot()

    /**
     * Returns empty when the chat list is not on screen; otherwise it returns the message text of
     * each laid-out row, top to bottom.
     */
    private fun messages(main: MainActivity): List<String> {
        val list = main.findViewById<RecyclerView>(R.id.message_recycler) ?: return emptyList()
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.chat_message_text).text.toString() }
    }

    @Test
    fun aMessageToAnotherTableMakesTheRoundTrip() {
        val main = Club.seat("chat", 3)
        // Called with the same console arguments that seat used, giving the host that the guest at
        // table 5 connects to.
        val guest = Club.Guest(AppHost.console("--pin", "", "--name", "chat"), 5)
        Club.menu(main, R.id.item_chat)
        // The partners: table 5 picked in the chat's own drawer.
        main.findViewById<View>(R.id.toolbar_chat_image).performClick()
        val tables = main.findViewById<RecyclerView>(R.id.chat_table_recycler)
        // Waits for the row whose table text is 5 among the laid-out rows; that row's container
        // takes the click.
        val five = SongCard.await { (0 until tables.childCount).map { tables.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.chat_table_text)?.text?.toString() == "5" } }
        five.findViewById<View>(R.id.chat_table_container).performClick()
        AppHost.settle()
        main.findViewById<EditText>(R.id.chat_enter).setText("Happy birthday!")
        main.findViewById<View>(R.id.chat_enter_send_image).performClick()
        AppHost.settle()
        // Table 5 receives it; the console's acknowledgement puts it in this chat.
        val received = guest.read()
        // Checks the from, to and text params of the message that the console delivers to table 5.
        assertEquals(listOf("3", "5", "Happy birthday!"), received.getJSONObject("params").let { p -> listOf("from", "to", "text").map { p.getString(it) } })
        SongCard.await { messages(main).takeIf { it == listOf("Happy birthday!") } }
        guest.say(3, "Thank you!")
        // The reply from table 5 appears below the sent message, in arrival order.
        SongCard.await { messages(main).takeIf { it == listOf("Happy birthday!", "Thank you!") } }
        // Both messages went to this app's own receivers, not to any app that listens for the action.
        val carried = shadowOf(main.application).broadcastIntents.filter { it.getStringExtra("NAME_COMMAND") in listOf("COMMAND_CHAT_RECEIVE_MESSAGE", "COMMAND_CHAT_SEND_MESSAGE") }
        // Exactly two chat broadcasts are expected, one per message, and each is addressed to this
        // package.
        assertEquals(listOf(main.packageName, main.packageName), carried.map { it.`package` })
    }

    @Test
    fun aMessageWhileTheChatIsClosedShowsItsDialogAndTheBadge() {
        val main = Club.seat("chat-closed", 4)
        val guest = Club.Guest(AppHost.console("--pin", "", "--name", "chat-closed"), 7)
        guest.say(4, "Hello from table 7")
        // Waits for the dialog raised by the incoming message while the chat screen is not open.
        val dialog = SongCard.await { AppHost.awaitDialog(1_000) }
        // The title is the chat_with_table string filled in with the sender's table, 7.
        assertEquals(main.getString(R.string.chat_with_table).format("7"), dialog.findViewById<TextView>(R.id.dialog_chat_title_text).text.toString())
        val badge = main.findViewById<NavigationView>(R.id.navigation_view).menu.findItem(R.id.item_chat).actionView as TextView
        // One unread message puts 1 on the badge of the chat drawer item.
        assertEquals("1", badge.text.toString())
        // "Open" goes to the chat with table 7, where the stored message is read.
        dialog.findViewById<View>(R.id.open_button).performClick()
        SongCard.await { messages(main).takeIf { it == listOf("Hello from table 7") } }
        // Reading the message clears the badge to an empty text, not to 0.
        SongCard.await { badge.text.toString().takeIf { it == "" } }
    }
}
