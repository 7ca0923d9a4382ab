package chat.viewholder

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.song.ChatMessage
import evolution.studio.evoclubuserseries.R
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class ChatMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val messageText: TextView = itemView.findViewById(R.id.chat_message_text)
    private val timeText: TextView = itemView.findViewById(R.id.chat_time_text)
    /**
     * Both formatters are built once per holder and reused on every bind; their patterns come from
     * string resources and the device locale.
     */
    private val timeFormat: Format = SimpleDateFormat(itemView.context.getString(R.string.chat_date_pattern), Locale.getDefault())
    private val todayFormat: Format = SimpleDateFormat(itemView.context.getString(R.string.chat_today_date_pattern), Locale.getDefault())

    // The time is shown only for the first message or when it is at least two minutes away from the previous one
    private fun needsTimeStamp(item: ChatMessage, previous: ChatMessage?): Boolean {
        // abs lets the gap count in either direction, so list order does not matter; a gap of
        // exactly 2 minutes (120000 ms) still shows the time.
        return if (previous == null) true else abs(item.time - previous.time) >= TimeUnit.MINUTES.toMillis(2)
    }

    fun bind(item: ChatMessage, previous: ChatMessage?) {
        messageText.text = item.message
        timeText.text = if (DateUtils.isToday(item.time)) todayFormat.format(item.time) else timeFormat.format(item.time)
        // The text is set even when hidden, so a recycled holder never keeps a previous message's
        // time.
        timeText.visibility = if (needsTimeStamp(item, previous)) View.VISIBLE else View.GONE
    }

}
