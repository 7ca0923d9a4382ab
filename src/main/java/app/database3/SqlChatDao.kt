package app.database3

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.song.ChatMessage
import data.db.NotificationDao
import database.DatabaseProvider

/**
 * The chat with the other tables and the sound engineer, kept in the `chat` table with the columns
 * of ChatMessage.toContentValues. A pair is (table_from, table_to).
 */
class SqlChatDao(private val client: DatabaseProvider) : NotificationDao {

    /** Both directions of one conversation, oldest first. */
    override suspend fun getNotifications(limit: Pair<String, String>): List<ChatMessage> {
        val cursor = client.database.rawQuery(
            "SELECT * FROM chat WHERE (table_from = ? AND table_to = ?) OR (table_from = ? AND table_to = ?) ORDER BY send_time",
            arrayOf(limit.first, limit.second, limit.second, limit.first)
        )
        val messages = SongCursor.factory.wrap(cursor).chatMessages
        cursor.close()
        return messages
    }

    override suspend fun setRead(message: ChatMessage, replace: Boolean) {
        client.database.insertWithOnConflict("chat", null, message.toContentValues(replace), SQLiteDatabase.CONFLICT_REPLACE)
    }

    override suspend fun clearAll() {
        client.database.execSQL("DELETE FROM chat")
    }

    /** Marks what type.first sent to type.second as read. */
    override suspend fun clearNotifications(type: Pair<String, String>, values: ContentValues) {
        values.put("is_read", 1)
        client.database.update("chat", values, "table_from = ? AND table_to = ?", arrayOf(type.first, type.second))
    }

    /** Unread messages sent to this table. */
    override suspend fun getCount(tableName: String): Int =
        count("SELECT COUNT(*) FROM chat WHERE is_read = 0 AND table_to = ?", arrayOf(tableName))

    override suspend fun getUnreadCount(type: Pair<String, String>): Int =
        count("SELECT COUNT(*) FROM chat WHERE is_read = 0 AND table_from = ? AND table_to = ?", arrayOf(type.first, type.second))

    private fun count(sql: String, args: Array<String>): Int {
        val cursor = client.database.rawQuery(sql, args)
        val count = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return count
    }
}
