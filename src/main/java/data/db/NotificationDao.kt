/*
 * Declares notification storage as suspend functions, so every call must come from a coroutine.
 * Several take a Pair<String, String> argument, and clearNotifications defaults its values to an
 * empty ContentValues.
 */
package data.db

import android.content.ContentValues
import app.song.ChatMessage

interface NotificationDao {

    suspend fun getNotifications(limit: Pair<String, String>): List<ChatMessage>

    suspend fun setRead(message: ChatMessage, replace: Boolean)

    suspend fun clearAll()

    suspend fun clearNotifications(
        type: Pair<String, String>,
        values: ContentValues = ContentValues()
    )

    suspend fun getCount(tableName: String): Int

    suspend fun getUnreadCount(type: Pair<String, String>): Int
}
