/*
 * Stores favorite songs in the favorites table and their tone settings in favorites_settings,
 * keyed by song id. Writes either upsert with CONFLICT_REPLACE or update rows in place. Reads wrap
 * cursors in CursorReader and close them once converted. getAll is the sync-facing read: it
 * returns only rows whose song_synchronized is 0, with their settings attached, and updateAll
 * writes each record's sync values back.
 */
package app.database3

import app.song.Song
import app.song.SongRecord
import app.song.ToneSetting
import database.DatabaseProvider
import database.dao.FavoriteDao
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import net.sqlcipher.database.SQLiteDatabase

class SqlFavoriteDao(private val client: DatabaseProvider): BaseQueries(), FavoriteDao {

    override fun getFavorite(id: String): SongRecord {
        val query = "SELECT temp, tone FROM favorites WHERE song_id = ?"
        val cursor = client.database.rawQuery(query, arrayOf(id))
        val record = CursorReader.wrap(cursor).getSongInfoById(id)
        cursor.close()
        return record
    }

    override fun deleteAll() {
        client.database.execSQL("DELETE FROM favorites")
    }

    /**
     * Each favorite replaces any conflicting row, then each of its settings is upserted the same
     * way. A null settings list writes no settings.
     */
    override fun insertAll(list: List<SongRecord>, synchronized: Boolean) {
        val database = client.database
        list.forEach { favorite ->
            database.insertWithOnConflict(
                "favorites", null, favorite.toContentValues(synchronized),
                SQLiteDatabase.CONFLICT_REPLACE
            )

            favorite.settings?.forEach {
                database.insertWithOnConflict(
                    "favorites_settings", null, it.toContentValues(),
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }
        }
    }

    override fun getAll(): List<SongRecord> {
        val query = "SELECT * FROM favorites \n" +
                "                WHERE favorites.song_synchronized == 0"
        val cursor = client.database.rawQuery(query, null)
        // The cursor is closed before onEach, so getSettings opens its own query for each record.
        return CursorReader.wrap(cursor)
            .getSongInfos()
            .also { cursor.close() }
            .onEach { record -> getSettings(record.songId).forEach(record::addSetting) }
    }

    override fun saveFavorite(favorite: SongRecord) {
        val database = client.database
        val whereClause = "song_id = ?"
        val args = arrayOf(favorite.songId)
        // update only changes an existing row, so a favorite without one gets no favorites row
        // here, while its settings are still upserted. false is passed where insertAll forwards
        // its synchronized flag.
        database.update("favorites", favorite.toContentValues(false), whereClause, args)

        favorite.settings?.forEach {
            database.insertWithOnConflict(
                "favorites_settings", null, it.toContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE
            )
        }
    }

    override fun updateAll(list: List<SongRecord>) {
        val database = client.database
        list.forEach { favorite ->
            database.update(
                "favorites", favorite.toSyncValues(), "song_id = ?", arrayOf(favorite.songId)
            )
        }
    }

    override fun getSettings(id: String): List<ToneSetting> {
        val query = "SELECT * FROM favorites_settings \n" +
                "                WHERE favorite_id = ?"
        return client.database.rawQuery(query, arrayOf(id)).let { cursor ->
            CursorReader.wrap(cursor).getFavoriteSettings().also { cursor.close() }
        }
    }

    override fun getFavoriteSongs(
        sortType: SortOrder,
        songBlackIds: String,
        artistBlackIds: String
    ): List<Song> {
        // applyBlackLists turns $BlackList into an AND clause or removes it. Only rows with
        // deleted_at equal to 0 are kept, and orderString appends the sort.
        val command = applyBlackLists("SELECT\n" +
                "                    song.id, song.artist_id, song.display_song, song.artist_catalog,\n" +
                "                    artist.photo_name, song.language_slug\n" +
                "                FROM favorites\n" +
                "                    INNER JOIN song ON song.id = favorites.song_id\n" +
                "                    INNER JOIN artist ON artist.id = song.artist_id\n" +
                "                WHERE deleted_at = 0 ${"\$BlackList"}",
            songBlackIds, artistBlackIds)+ orderString(sortType)

        return client.database.rawQuery(command, null).let { cursor ->
            CursorReader.wrap(cursor).getSongsDetailed().also { cursor.close() }
        }
    }
    
    /**
     * Sort orders other than ARTIST, SONG and CUSTOM yield no ORDER BY, leaving row order to
     * SQLite. CUSTOM follows the stored favorites.ord.
     */
    fun orderString(sortType: SortOrder): String {
        return when (sortType) {
            SortOrder.ARTIST -> " ORDER BY artist.artist_catalog, song.display_song"
            SortOrder.SONG -> " ORDER BY song.display_song"
            SortOrder.CUSTOM -> " ORDER BY favorites.ord"
            else -> ""
        }
    }

    /**
     * Unlike saveFavorite, this writes toCreateValues and leaves favorites_settings untouched.
     */
    override fun updateFavorite(favorite: SongRecord) {
        client.database.update(
            "favorites", favorite.toCreateValues(), "song_id = ?",
            arrayOf(favorite.songId)
        )
    }
}
