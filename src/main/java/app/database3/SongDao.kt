/*
 * Builds the SQL for the song catalog: lists of song ids filtered by blacklists and sorted by
 * artist catalog or song title, plus rows that describe song updates and their song counts.
 * getSongs and getSongsByUpdate return the cursor still open, paired with client.dao, so the
 * receiver reads it and closes it. The update queries instead wrap the cursor through
 * SongCursor.factory, copy the rows into a list and close the cursor themselves. The blacklist
 * filter text comes from applyBlackLists, inherited from BaseQueries.
 */
package app.database3

import android.database.Cursor
import app.database2.DataSource
import database.dao.UpdateDbWrapper
import database.DatabaseProvider
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow.ItemRow
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

class SongDao(private val client: DatabaseProvider) : BaseQueries(), UpdateDbWrapper {

    /**
     * Every sort type other than ARTIST gets song-title order. The clause begins with a space so
     * it can be appended straight after the query text.
     */
    fun getSortOrder(sortType: SortOrder): String {
        return if (sortType == SortOrder.ARTIST) " ORDER BY artist.artist_catalog" else " ORDER BY song.display_song"
    }

    // The literal "$BlackList" marker is substituted by applyBlackLists
    override fun getSongs(sortType: SortOrder, songBlackIds: String, artistBlackIds: String): Pair<Cursor, DataSource> {
        // Writing ${'$'} puts a literal dollar sign into the raw string instead of starting a
        // Kotlin template. The sort clause is appended after the blacklist substitution, so it
        // ends up after the filter conditions.
        val sql = applyBlackLists("""SELECT song.id FROM song_update_last AS last_u
                    INNER JOIN song ON song.id = last_u.song_id
                    INNER JOIN artist ON artist.id = song.artist_id
                ${'$'}BlackList""", songBlackIds, artistBlackIds) + getSortOrder(sortType)

        val cursor = client.database.rawQuery(sql, null)
        // Forces the query to run before the cursor is handed out
        cursor.count
        // The cursor stays open here, so closing it is the receiver's job.
        return cursor to client.dao
    }

    override fun getSongsByUpdate(sortType: SortOrder, updateNumber: String, songBlackIds: String, artistBlackIds: String): Pair<Cursor, DataSource> {
        // Only the ARTIST variant joins artist, because the artist.artist_catalog ORDER BY needs
        // that table; the other variant sorts only on song.display_song. DISTINCT merges
        // duplicates when a song has several song_info rows for the same update.
        val baseSql = if (sortType == SortOrder.ARTIST) {
            """SELECT DISTINCT song.id FROM song
                    INNER JOIN artist ON artist.id = song.artist_id
                    INNER JOIN song_info AS info ON info.song_id = song.id
                WHERE info.update_slug = ? ${'$'}BlackList"""
        } else {
            """SELECT DISTINCT song.id FROM song
                    INNER JOIN song_info AS info ON info.song_id = song.id
                WHERE info.update_slug = ? ${'$'}BlackList"""
        }
        val sql = applyBlackLists(baseSql, songBlackIds, artistBlackIds) + getSortOrder(sortType)
        // updateNumber is bound to the update_slug placeholder instead of being joined into the
        // SQL text.
        val cursor = client.database.rawQuery(sql, arrayOf(updateNumber))
        // As in getSongs, reading the count runs the query before the cursor is returned.
        cursor.count
        return cursor to client.dao
    }

    override fun getUpdateByNumber(number: String): ItemRow {
        val sql = """SELECT id, year, month, number FROM song_update
                WHERE number = ?"""
        val cursor = client.database.rawQuery(sql, arrayOf(number))
        val factory = SongCursor.factory.wrap(cursor).songUpdates
        cursor.close()
        // If no update has this number, a DefaultItemRow is returned instead of null; if several
        // match, only the first one is used.
        return factory.firstOrNull() ?: ItemRow.DefaultItemRow()
    }

    override fun getAllUpdates(): List<ItemRow> {
        // The inner join means an update with no song_info rows does not appear in the result.
        // song_count counts distinct songs for each update number, and the newest number comes
        // first.
        val sql = """SELECT
                    id, year, month, number, COUNT(DISTINCT song_id) AS song_count
                FROM song_info
                    INNER JOIN song_update ON song_update.number = update_slug
                GROUP BY number
                ORDER BY number DESC"""

        val cursor = client.database.rawQuery(sql, null)
        val factory = SongCursor.factory.wrap(cursor).songUpdates
        cursor.close()
        return factory
    }

    override fun getLatestUpdate(): ItemRow {
        val database = client.database
        val updateSql = "SELECT id, year, month, number FROM song_update \n                ORDER BY number DESC LIMIT 1"
        val updateCursor = database.rawQuery(updateSql, null)
        // An empty song_update yields a DefaultItemRow.
        val updateItem = SongCursor.factory.wrap(updateCursor).songUpdates.firstOrNull()
        updateCursor.close()
        if (updateItem == null) return ItemRow.DefaultItemRow()

        val countSql = """SELECT COUNT(update_slug) AS song_count
                FROM song_info
                WHERE update_slug = ?"""
        // The update_slug parameter is taken from updateItem.index, converted to text.
        val countCursor = database.rawQuery(countSql, arrayOf(updateItem.index.toString()))
        val songCount = SongCursor.factory.wrap(countCursor).songCount
        countCursor.close()

        // quantity is set after the row is built, because the song_update query selects no count
        // column.
        updateItem.quantity = songCount
        return updateItem
    }
}
