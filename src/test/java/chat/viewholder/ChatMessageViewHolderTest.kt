/*
 * Checks that a chat message's time label stays hidden when the message comes less than two
 * minutes after the neighbouring one, and shows once two minutes have passed.
 */
package chat.viewholder

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.song.ChatMessage
import evolution.studio.evoclubuserseries.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ChatMessageViewHolderTest {

    @Test
    fun timeShowsOnlyWhenTwoMinutesPassSinceTheNeighbouringMessage() {
        // A fully set-up activity supplies a themed context for inflating the row layout.
        val context = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Inflating with a parent but not attaching gives the row proper layout params, as a
        // RecyclerView would.
        val holder = ChatMessageViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_chat_message_my, FrameLayout(context), false)
        )
        val time = holder.itemView.findViewById<TextView>(R.id.chat_time_text)
        val first = ChatMessage("1", "2", "hello", 1_000_000L)

        // The message comes 90 s after the first, at 1_090_000 ms, so the label is expected to be
        // GONE.
        holder.bind(ChatMessage("1", "2", "again", first.time + TimeUnit.SECONDS.toMillis(90)), first)
        assertEquals("again", holder.itemView.findViewById<TextView>(R.id.chat_message_text).text.toString())
        assertEquals(View.GONE, time.visibility)

        // Exactly 2 min later, at 1_120_000 ms, the label shows, so a gap of two whole minutes
        // already counts.
        holder.bind(ChatMessage("1", "2", "later", first.time + TimeUnit.MINUTES.toMillis(2)), first)
        assertEquals(View.VISIBLE, time.visibility)
    }
}
