/*
 * Keeps one order_history row per song. The first order inserts it, later orders increase its
 * stored time value, and clearOrders wipes the table.
 */
package app.database3

import app.song.SongEntry
import database.DatabaseProvider
import database.dao.HistoryDbWrapper
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import net.sqlcipher.database.SQLiteDatabase

class SqlOrderHistoryDao(
    private val client: DatabaseProvider
) : HistoryDbWrapper {

    override fun addOrder(songOrder: SongEntry): Boolean {
        try {
            val db = client.database
            // CONFLICT_IGNORE makes insertWithOnConflict return -1 when a constraint conflict
            // skips the insert, instead of throwing.
            return if (db.insertWithOnConflict(
                    "order_history", null,
                    songOrder.toContentValues(),
                    SQLiteDatabase.CONFLICT_IGNORE
                ) != -1L
            ) {
                true
            } else {
                // Already ordered: bump the stored time counter
                val cursor = db.rawQuery(
                    "SELECT time FROM order_history WHERE song_id = ?",
                    arrayOf(songOrder.songId)
                )
                // Example: a stored time of 3 is written back as 4.
                val time = CursorReader.wrap(cursor)
                    .getTime()
                    .plus(1)
                cursor.close()
                db.update(
                    "order_history",
                    songOrder.toContentValuesWithTime(time),
                    "song_id = ?",
                    arrayOf(songOrder.songId)
                )
                true
            }
        } catch (e: Throwable) {
            LogUtils.logThrowable(e)
        }
        return false
    }

    override fun clearOrders() {
        client.database.execSQL("DELETE FROM order_history")
    }
}
