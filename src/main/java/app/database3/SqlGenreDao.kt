/*
 * Lists genres with a per-genre song or artist count, each list headed by a computed overall
 * category. Both list queries put their language and blacklist conditions inside correlated
 * subqueries through $LanguageSlug and $BlackList placeholders. applyBlackFilters and
 * String.replace fill these at every occurrence. countSongs then runs a separate total query whose
 * kind and label, allSongText or allArtistText, depend on which blacklist argument is null. Its
 * result goes to CursorReader.getGenres together with the genre cursor.
 */
package app.database3

import app.song.Language
import app.song.SongCategory
import database.DatabaseProvider
import database.dao.GenreDao
import net.sqlcipher.database.SQLiteDatabase

/**
 * allSongText and allArtistText become the names of the overall category built by countSongs.
 */
class SqlGenreDao(
    private val client: DatabaseProvider,
    private val allSongText: String,
    private val allArtistText: String
) : BaseQueries(), GenreDao {

    override fun getGenres(languages: List<Language>?, blackIds: String): List<SongCategory> {
        val db = client.database
        val languageSlug = languageFilter(languages)
        val query = ("SELECT genre.*, (\n" +
                "                    SELECT COUNT(song.id) FROM songs_to_genre AS to_g\n" +
                "                        LEFT JOIN song ON song.id = to_g.song_id\n" +
                "                    WHERE to_g.genre_id = genre.id ${"\$LanguageSlug"} ${"\$BlackList"}\n" +
                "                ) AS song_count FROM genre")
            .replace("\$LanguageSlug",
                if (languageSlug.isNotEmpty()) " AND $languageSlug"
                else "")
        // Only song ids are blacklisted here. The clause starts with AND because the subquery
        // already has a WHERE.
        val queryAll = applyBlackFilters(query, blackIds, null, true)

        val allSongCategory = countSongs(db, languageSlug, blackIds, null)
        return db.rawQuery(queryAll, null).let { cursor ->
            val categories = CursorReader.wrap(cursor).getGenres(allSongCategory)
            cursor.close()
            categories
        }
    }

    /**
     * Replaces `$BlackList` in the query; the clause starts with AND when
     * [needToCheckWhere] is set, otherwise with WHERE.
     */
    fun applyBlackFilters(
        query: String,
        songBlackIds: String?,
        artistBlackIds: String?,
        needToCheckWhere: Boolean
    ): String {
        val emptySong = songBlackIds.isNullOrEmpty()
        val emptyArtist = artistBlackIds.isNullOrEmpty()
        
        // Example: songBlackIds "1,2", artistBlackIds null and needToCheckWhere true give "AND
        // song.id NOT IN (1,2)". Both null or both empty give an empty clause.
        var clause = if (emptySong && emptyArtist) "" else if (needToCheckWhere) "AND " else "WHERE "

        val songBlackList = "song.id NOT IN ($songBlackIds)"
        val artistBlackList = "song.artist_id NOT IN ($artistBlackIds)"
        
        if (!emptySong && !emptyArtist) {
            clause += songBlackList + " AND " + artistBlackList
        } else if (!emptyArtist) {
            clause += artistBlackList
        } else if (!emptySong) {
            clause += songBlackList
        }
                        
        return query.replace("\$BlackList", clause)
    }

    /**
     * Builds the "all songs" category when only song ids are given, or the
     * "all artists" category when only artist ids are given; null otherwise.
     */
    fun countSongs(
        db: SQLiteDatabase, languageArgument: String, songBlackIds: String?, artistBlackIds: String?
    ): SongCategory? {
        val hasLang = languageArgument.isNotEmpty()
        
        val languageSlugClause = if (hasLang) " WHERE $languageArgument" else ""
                        
        val query: String
        val name: String
        // The branch is chosen by null, not by emptiness: an empty song string still counts all
        // songs. Two nulls or two non-nulls return null.
        if (songBlackIds != null && artistBlackIds == null) {
            query = "SELECT COUNT(*) AS count FROM song \n" +
                    "                \$LanguageSlug \n" +
                    "                \$BlackList"
            name = allSongText
        } else if (songBlackIds == null && artistBlackIds != null) {
            query = "SELECT COUNT(DISTINCT song.artist_id) AS count FROM song\n" +
                    "                \$LanguageSlug\n" +
                    "                \$BlackList"
            name = allArtistText
        } else {
            return null
        }
        
        // hasLang doubles as needToCheckWhere, so the blacklist starts with AND after a language
        // WHERE and with WHERE otherwise. Example: language "language_slug IN ('en')" and song ids
        // "5" give "SELECT COUNT(*) AS count FROM song WHERE language_slug IN ('en') AND song.id
        // NOT IN (5)".
        val querySong = applyBlackFilters(
            query.replace("\$LanguageSlug", languageSlugClause), songBlackIds, artistBlackIds, hasLang
        )
        return db.rawQuery(querySong, null).let { cursor ->
            val category = CursorReader.wrap(cursor).getAllSongsCategory(name)
            cursor.close()
            category
        }
    }

    override fun getGenresWithArtistCount(
        languages: List<Language>?,
        blackIds: String
    ): List<SongCategory> {
        val db = client.database
        val languageSlug = languageFilter(languages)
        // The duet genre counts the distinct artists of its songs, while every other genre counts
        // only non-duet artists. Each placeholder appears twice and is replaced in both
        // subqueries. When no row matches, the grouped subquery returns no row, so song_count is
        // NULL rather than 0.
        val query = ("SELECT genre.*, CASE WHEN genre.slug = 'duet'\n" +
                "                THEN (\n" +
                "                    SELECT COUNT(DISTINCT(song.artist_id)) FROM songs_to_genre AS to_g\n" +
                "                        LEFT JOIN song ON song.id = to_g.song_id\n" +
                "                    WHERE to_g.genre_id = genre.id \n" +
                "                    ${"\$LanguageSlug"} ${"\$BlackList"}\n" +
                "                    GROUP BY to_g.genre_id\n" +
                "                ) ELSE (\n" +
                "                    SELECT COUNT(DISTINCT(song.artist_id)) FROM songs_to_genre AS to_g\n" +
                "                        LEFT JOIN song ON song.id = to_g.song_id\n" +
                "                        LEFT JOIN artist ON artist.id = song.artist_id\n" +
                "                    WHERE to_g.genre_id = genre.id AND artist.is_duet = 0\n" +
                "                    ${"\$LanguageSlug"} ${"\$BlackList"}\n" +
                "                    GROUP BY to_g.genre_id\n" +
                "                ) END AS song_count\n" +
                "                FROM genre")
            .replace(
                "\$LanguageSlug",
                if (languageSlug.isNotEmpty()) " AND $languageSlug" else ""
            )

        // Here the ids go to artistBlackIds, which filters on song.artist_id, and countSongs takes
        // its distinct-artist branch.
        val queryAll = applyBlackFilters(query, null, blackIds, true)
        val allArtistsCategory = countSongs(db, languageSlug, null, blackIds)
        return db.rawQuery(queryAll, null).let { cursor ->
            val categories = CursorReader.wrap(cursor).getGenres(allArtistsCategory)
            cursor.close()
            categories
        }
    }

}
