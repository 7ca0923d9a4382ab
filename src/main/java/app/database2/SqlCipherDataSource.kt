/*
 * Implements DataSource over an SQLCipher database using raw SQL with the id bound as a parameter.
 * The cursor-returning lookups hand the open cursor to the caller, who must close it. getSongTitle
 * and getArtistName instead read one column through a SongCursor wrapper and close the cursor
 * themselves.
 */
package app.database2

import android.database.Cursor
import app.database3.SongCursor
import net.sqlcipher.database.SQLiteDatabase

/**
 * As a data class, equals and hashCode follow the wrapped database instance, and toString is
 * overridden to show only that instance.
 */
data class SqlCipherDataSource(private val database: SQLiteDatabase) : DataSource {
    override fun queryArtistById(id: Int): Cursor {
        return database.rawQuery(
            "SELECT id, artist_catalog, photo_name FROM artist \n" +
                    "                WHERE id = ?", arrayOf(id.toString())
        )
    }

    /**
     * favorite_song is true when a favorites row for the song has deleted_at = 0, and new_song is
     * true when song_update_last holds any row for it; here the id is bound as given, with no
     * conversion.
     */
    override fun querySongById(id: String): Cursor {
        return database.rawQuery(
            "SELECT\n" +
                    "                    song.id, song.display_song, song.artist_catalog, song.photo_name,\n" +
                    "                    song.language_slug, EXISTS (\n" +
                    "                    SELECT favorites.song_id FROM favorites\n" +
                    "                    WHERE favorites.song_id = song.id AND favorites.deleted_at = 0\n" +
                    "                ) AS favorite_song, EXISTS (\n" +
                    "                    SELECT last_u.song_id FROM song_update_last AS last_u\n" +
                    "                    WHERE last_u.song_id = song.id\n" +
                    "                ) AS new_song\n" +
                    "                FROM song\n" +
                    "                WHERE song.id = ?", arrayOf(id)
        )
    }

    /**
     * The inner join drops songs whose artist_id has no matching artist row, so such ids return no
     * row.
     */
    override fun getSongTitle(id: Int): String {
        val cursor = database.rawQuery(
            "SELECT\n" +
                    "                    song.id, song.display_song, artist.artist_catalog\n" +
                    "                FROM song\n" +
                    "                    INNER JOIN artist ON artist.id = song.artist_id\n" +
                    "                WHERE song.id = ?", arrayOf(id.toString())
        )
        val songCursor = SongCursor.factory.wrap(cursor)
        val title = songCursor.songTitle
        cursor.close()
        return title
    }

    override fun close() {
        return database.close()
    }

    /**
     * Runs the same query as queryArtistById but keeps only artist_catalog, read through the
     * SongCursor wrapper.
     */
    override fun getArtistName(id: Int): String {
        val cursor = database.rawQuery(
            "SELECT id, artist_catalog, photo_name FROM artist \n" +
                    "                WHERE id = ?", arrayOf(id.toString())
        )
        val songCursor = SongCursor.factory.wrap(cursor)
        val title = songCursor.artistCatalog
        cursor.close()
        return title
    }

    override fun toString(): String = "DataSource(database=$database)"
}
