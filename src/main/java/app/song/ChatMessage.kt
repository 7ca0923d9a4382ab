/*
 * Holds one chat message between two tables, with a send time, and converts it to a database row
 * or to Intent extras and back. fromIntent reads the same four extras that writeToIntent puts.
 * equals and hashCode compare all four fields, and toContentValues stores that hash as the row's
 * uuid, so two messages with equal fields get the same uuid.
 */
package app.song

import android.content.ContentValues
import android.content.Intent

class ChatMessage(val tableFrom: String,
                  val tableTo: String,
                  val message: String,
                  val time: Long = currentTimeSeconds()) {

    /**
     * Takes the pair as (from, to) and uses the default send time.
     */
    constructor(tablePair: Pair<String, String>, message: String) : this(tablePair.first, tablePair.second, message)


    fun toContentValues(isRead: Boolean): ContentValues{
        val values = ContentValues()
        // The uuid comes from hashCode, so a change to any field gives the row a different uuid.
        values.put("uuid", hashCode())
        values.put("table_from", tableFrom)
        values.put("table_to", tableTo)
        values.put("message", message)
        values.put("is_read", if(isRead) 1 else 0)
        values.put("send_time", time)
        return values
    }

    fun writeToIntent(intent: Intent): Intent{
        intent.putExtra("CHAT_ITEM_TABLE_FROM", tableFrom)
        intent.putExtra("CHAT_ITEM_TABLE_TO", tableTo)
        intent.putExtra("CHAT_ITEM_MESSAGE", message)
        intent.putExtra("CHAT_ITEM_TIME", time)
        return intent
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChatMessage) return false
        if (tableFrom != other.tableFrom) return false
        if (tableTo != other.tableTo) return false
        if (message != other.message) return false
        if (time != other.time) return false
        return true
    }

    override fun hashCode(): Int {
        var result = tableFrom.hashCode()
        result = 31 * result + tableTo.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + time.hashCode()
        return result
    }

    override fun toString(): String = "MessageItem(tableFrom=$tableFrom, tableTo=$tableTo, message=$message, time=$time)"

    companion object {
        private fun currentTimeSeconds(): Long {
            val time: Long = System.currentTimeMillis()
            // Drops the sub-second part but keeps the value in milliseconds, e.g. 1234567 becomes
            // 1234000.
            return time - time % 1000
        }


        fun fromIntent(intent: Intent): ChatMessage? {
            val tableFrom = intent.getStringExtra("CHAT_ITEM_TABLE_FROM") ?: return null
            val tableTo = intent.getStringExtra("CHAT_ITEM_TABLE_TO") ?: return null
            val message = intent.getStringExtra("CHAT_ITEM_MESSAGE") ?: return null
            // -1 marks a missing extra, so a message whose stored time is -1 also yields null.
            val time = intent.getLongExtra("CHAT_ITEM_TIME", -1L)
            if (time == -1L) return null
            return ChatMessage(tableFrom, tableTo, message, time)
        }

    }
}
