/*
 * Saves, clears and reads back search queries in the search_history table, using the database held
 * by the provider. Inserting a conflicting row replaces the existing one, and getAll turns the
 * whole table into SearchQuery objects through the cursor wrapper before closing the cursor.
 */
package app.database3

import android.database.sqlite.SQLiteDatabase
import app.song.SearchQuery
import database.dao.SearchDbWrapper
import database.DatabaseProvider

class SearchHistoryDao(private val client: DatabaseProvider) : SearchDbWrapper {
    override fun insert(query: SearchQuery): Boolean {
        val values = query.toContentValues()
        client.database.insertWithOnConflict("search_history", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        return true
    }

    override fun clearHistory() {
        val sql = "DELETE FROM search_history"
        client.database.execSQL(sql)
    }

    override fun getAll(): List<SearchQuery> {
        val database = client.database
        val sql = "SELECT * FROM search_history"
        val cursor = database.rawQuery(sql, null)
        val query = SongCursor.factory.wrap(cursor).searchHistory
        cursor.close()
        return query
    }
}
