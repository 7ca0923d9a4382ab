/*
 * Assembles SQL text for artist lookups, runs it on client's database and hands each cursor to
 * CursorReader for conversion. Blacklists arrive as comma-separated id strings that are pasted
 * into NOT IN clauses. This happens either through the $BlackList placeholder, filled by border or
 * borders, or by appending to the language filter in query, which builds the whole statement for
 * listArtists. Only the artist id in findArtistWithSongs is a bound argument.
 */
package app.database3

import android.database.Cursor
import app.song.Artist
import app.song.Language
import app.song.SongCategory
import app.song.SongCursorData
import database.DatabaseProvider
import database.dao.ArtistDao
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

class SqlArtistDao(private val client: DatabaseProvider) : BaseQueries(), ArtistDao {

    override fun findArtistWithSongs(id: String, songBlackIds: String): SongCursorData {
        // LEFT JOIN keeps the artist row even when it has no songs. borders yields nothing or an
        // AND song.id NOT IN clause, so songBlackIds must already be a comma-separated list of SQL
        // values.
        val query = """SELECT
                    song.id, artist.display_artist, artist.photo_name, song.language_slug
                FROM artist
                    LEFT JOIN song ON song.artist_id = artist.id
                WHERE artist.id = ? ${"\$BlackList"}
                ORDER BY song.display_song""".replace("\$BlackList", borders(songBlackIds))

        // getCount runs the query, and its value is dropped.
        return client.database.rawQuery(query, arrayOf(id))
            .also(Cursor::getCount)
            .let { CursorReader.wrap(it) }
            .getArtistInfo(id, client.dao)
    }

    override fun listArtists(
        sortType: SortOrder,
        genre: SongCategory?,
        languages: List<Language>?,
        artistBlackIds: String
    ): List<Artist> {
        val command = query(sortType, genre, languages, artistBlackIds)
        return client.database.rawQuery(command, null).let { cursor ->
            CursorReader.wrap(cursor).getArtists().also { cursor.close() }
        }
    }

    fun query(
        sortType: SortOrder,
        genre: SongCategory?,
        languages: List<Language>?,
        artistBlackIds: String
    ): String {
        // This is an IN list for a non-empty list, an empty string for an empty one, and a clause
        // matching only empty slugs for null.
        var languageFilter = languageFilter(languages)

        if (artistBlackIds.isNotEmpty()) {
            // Example: [en] and "3,4" give "language_slug IN ('en') AND artist.id NOT IN (3,4)".
            // Without a language clause the result starts with a space.
            languageFilter += (if (languageFilter.isNotEmpty()) " AND " else " ") +
                "artist.id NOT IN ($artistBlackIds)"
        }

        // The genre branch also requires the genre slug and duet flag, and adds the filter with
        // AND. Otherwise the filter becomes the WHERE clause, or vanishes when empty. Grouping by
        // artist_catalog makes song_count the number of matching songs per catalog name.
        val genreFilter = genre?.let {
            "SELECT\n" +
            "                    artist.id, artist.artist_catalog, artist.photo_name,\n" +
            "                    song.language_slug, COUNT(artist.id) AS song_count\n" +
            "                FROM song\n" +
            "                    INNER JOIN artist ON artist.id = song.artist_id\n" +
            "                    INNER JOIN songs_to_genre AS to_genre ON song.id = to_genre.song_id\n" +
            "                    INNER JOIN genre ON to_genre.genre_id = genre.id\n" +
            "                WHERE genre.slug = '${genre.slug.replace("'", "''")}'\n" +
            "                    AND artist.is_duet = ${genre.duetFlag}\n" +
            "                    ${if (languageFilter.isNotEmpty()) " AND $languageFilter" else ""}\n" +
            "                GROUP BY artist.artist_catalog\n" +
            "            "
        } ?: "SELECT\n" +
            "                    artist.id, artist.artist_catalog, artist.photo_name,\n" +
            "                    song.language_slug, COUNT(artist.id) AS song_count\n" +
            "                FROM song\n" +
            "                    INNER JOIN artist ON artist.id = song.artist_id\n" +
            "                ${if (languageFilter.isNotEmpty()) " WHERE $languageFilter" else ""}\n" +
            "                GROUP BY artist.artist_catalog\n" +
            "            "

        // POPULAR treats a missing top_weight as 9999999. ALPHA_RUS ranks initials as 0 for a
        // digit, 1 for the escaped capital range and 2 for a Latin capital. Any other initial
        // sorts by the catalog text itself, which SQLite places after numbers. GLOB is
        // case-sensitive.
        val orderClause = when (sortType) {
            SortOrder.POPULAR -> "ORDER BY IFNULL(artist.top_weight, 9999999)"
            SortOrder.ALPHA_RUS -> "ORDER BY CASE\n" +
                    "                    WHEN SUBSTR(artist.artist_catalog, 1, 1) GLOB '[0-9]*' THEN 0\n" +
                    "                    WHEN SUBSTR(artist.artist_catalog, 1, 1) GLOB '[\u0410-\u042f]*' THEN 1\n" +
                    "                    WHEN SUBSTR(artist.artist_catalog, 1, 1) GLOB '[A-Z]*' THEN 2\n" +
                    "                    ELSE artist.artist_catalog\n" +
                    "                END, artist.artist_catalog"
            else -> "ORDER BY artist.artist_catalog"
        }

        return genreFilter + "\n" + orderClause
    }

    fun border(artistIds: String) = when {
        artistIds.isEmpty() -> ""
        else -> "AND artist.id NOT IN ($artistIds)"
    }

    fun borders(songIds: String) = when {
        songIds.isEmpty() -> ""
        else -> "AND song.id NOT IN ($songIds)"
    }

    override fun getRandomArtists(artistBlackIds: String): List<Artist> {
        // The != test on song.language_slug also drops artists whose LEFT JOIN found no song,
        // since a comparison with NULL fails.
        val query = ("SELECT\n" +
            "                    artist.id, artist.artist_catalog, artist.photo_name,\n" +
            "                    song.language_slug, COUNT(artist.id) AS song_count\n" +
            "                FROM artist\n" +
            "                    LEFT JOIN song ON song.artist_id = artist.id\n" +
            "                WHERE artist.top_weight <= 500\n" +
            "                    AND artist.is_duet = 0\n" +
            "                    AND artist.photo_name != ''\n" +
            "                    AND song.language_slug != 'KK'\n" +
            "                    ${"\$BlackList"}\n" +
            "                GROUP BY song.artist_id\n" +
            "                HAVING song_count > 1\n" +
            "                ORDER BY RANDOM()\n" +
            "                LIMIT 5").replace("\$BlackList", border(artistBlackIds))

        return client.database.rawQuery(query, null).let { cursor ->
            val artists = CursorReader.wrap(cursor).getArtists()
            cursor.close()
            artists
        }
    }

}
