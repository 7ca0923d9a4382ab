/*
 * Runs the app's song queries against the SQLCipher database from DatabaseProvider and turns the
 * cursors into song models through SongCursor.factory.wrap. Most methods build SQL text, add song
 * and artist black-list conditions, call rawQuery, map the rows and close the cursor.
 * getSongsWithArtistIndex, getRandomSongIds, getTopSongIds and the two SongLink builders instead
 * pass an open cursor on to the caller. querySortedSongs is the shared entry for the sorted and
 * genre-filtered lists: it combines languageFilter, appendBlackListConditions and one of several
 * ORDER BY forms.
 */
package app.database3

import android.database.Cursor
import android.util.ArrayMap
import app.song.Language
import app.song.Song
import app.song.SongCategory
import app.song.SongDetails
import app.song.SongIndex
import app.song.SongLink
import app.song.SongQueue
import app.song.SongWithOrder
import app.state2.PhotoFormat
import database.DatabaseProvider
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import net.sqlcipher.database.SQLiteDatabase
import reactive.ItemObserver
import database.dao.SongDataSource
import java.util.Collections

/**
 * Implements SongDataSource with SQL queries. The helpers that come from BaseQueries
 * (applyBlackLists, languageFilter) are combined with the local helpers at the bottom of the
 * class. Each call fetches the database from client, so no connection is kept in a field.
 */
class SongLocalDataSource(private val client: DatabaseProvider) : BaseQueries(), SongDataSource {

    override fun getSortedSongIds(
        sortType: SortOrder,
        songBlackIds: String,
        artistBlackIds: String,
        emitter: ItemObserver<Int>,
        itemCount: Int,
        startPosition: Int,
    ): List<String> {
        // Only the first four filters are used, so category is null here and the query has no
        // genre join or slug argument.
        val cursor = querySortedSongs(client.getDatabase(), sortType, songBlackIds, artistBlackIds)

        // The cursor is closed in also, after the ids are read. itemCount and startPosition are
        // passed through unchanged for progress reporting to emitter.
        return SongCursor.factory.wrap(cursor)
            .loadIdsWithProgress(emitter, itemCount, startPosition)
            .also { cursor.close() }
    }

    override fun getSongsWithArtistIndex(
        sortType: SortOrder,
        category: SongCategory?,
        languages: List<Language>?,
        songBlackIds: String,
        artistBlackIds: String,
    ): Pair<Cursor, ArrayMap<String, Int>> {
        // Unlike the other list methods, this cursor is never closed here: it is returned to the
        // caller together with its index, so the caller owns it and must close it.
        val cursor = querySortedSongs(
            client.getDatabase(), sortType, songBlackIds,
            artistBlackIds, category, languages
        )

        // The alphabet index is built from the same cursor that is returned. Its position after
        // getAlphabetIndex is whatever that method leaves it at.
        return cursor to SongCursor.factory
            .wrap(cursor).getAlphabetIndex(sortType)
    }

    override fun streamAllSongs(
        songBlackIds: String,
        artistBlackIds: String,
        emitter: ItemObserver<Int>,
        itemCount: Int,
        startPosition: Int,
    ): SongIndex {
        // The order is always SortOrder.ALPHA, whatever order the caller uses elsewhere, because
        // the index is built over titles sorted alphabetically.
        return querySortedSongs(client.getDatabase(), SortOrder.ALPHA, songBlackIds, artistBlackIds)
            .let {
                SongCursor.factory.wrap(it).getSongsWithIndex(emitter, itemCount, startPosition)
                    .also { _ -> it.close() }
            }
    }

    override fun getOrderHistory(
        sortType: SortOrder,
        songBlackIds: String,
        artistBlackIds: String,
    ): List<SongWithOrder> {
        // The marker is written as ${'$'}BlackList so Kotlin does not treat it as a template.
        // applyBlackLists receives the literal token together with both id lists. The ORDER BY
        // from buildOrderClause is appended after the black-list step, so it always ends the
        // statement.
        val query = applyBlackLists("""SELECT
                    song.id, song.display_song, song.artist_id, artist.artist_catalog,
                    artist.photo_name, history.time, EXISTS (
                    SELECT favorites.song_id FROM favorites
                    WHERE favorites.song_id = song.id AND favorites.deleted_at = 0
                ) AS favorite_song
                FROM order_history AS history
                    INNER JOIN song ON song.id = history.song_id
                    INNER JOIN artist ON artist.id = song.artist_id
                ${'$'}BlackList""", songBlackIds, artistBlackIds) + buildOrderClause(sortType)

        // getSongsWithTime reads the history.time column selected above. The cursor is closed once
        // the list is built.
        return client.getDatabase().rawQuery(query, null).let {
            SongCursor.factory.wrap(it).getSongsWithTime().also { _ -> it.close() }
        }
    }

    override fun getFavoriteSongs(songBlackIds: String, artistBlackIds: String): List<Song> {
        // The result is capped at 12 favorites, and only rows with deleted_at = 0 count, so
        // soft-deleted favorites are skipped. The black-list marker follows WHERE directly, so
        // whatever applyBlackLists puts there has to continue the condition.
        val query = applyBlackLists("""SELECT
                    song.id, song.artist_id, song.display_song, song.artist_catalog, artist.photo_name
                FROM favorites
                    INNER JOIN artist ON artist.id = song.artist_id
                    INNER JOIN song ON song.id = favorites.song_id
                WHERE deleted_at = 0 ${"$"}BlackList
                LIMIT 12""", songBlackIds, artistBlackIds)

        return client.getDatabase().rawQuery(query, null).let {
            SongCursor.factory.wrap(it).getSongsDetailed().also { _ -> it.close() }
        }
    }

    override fun getRecentlyPlayedSongs(songBlackIds: String, artistBlackIds: String): List<Song> {
        // ORDER BY RANDOM() with LIMIT 8 returns a different sample of up to 8 ordered songs on
        // each call. A song that appears several times in order_history can appear more than once.
        val query = applyBlackLists("""SELECT
                    song.id, song.artist_id, song.display_song, song.artist_catalog,
                    artist.photo_name, song.language_slug, EXISTS (
                    SELECT favorites.song_id FROM favorites
                    WHERE favorites.song_id = song.id AND favorites.deleted_at = 0
                ) AS favorite_song
                FROM order_history
                    INNER JOIN artist ON artist.id = song.artist_id
                    INNER JOIN song ON song.id = order_history.song_id
                ${"$"}BlackList
                ORDER BY RANDOM()
                LIMIT 8""", songBlackIds, artistBlackIds)

        return client.getDatabase().rawQuery(query, null).let {
            SongCursor.factory.wrap(it).getSongsDetailed().also { _ -> it.close() }
        }
    }

    override fun getRandomSongIds(songBlackIds: String, artistBlackIds: String): Cursor {
        // The LEFT JOIN is followed by a WHERE test on song.language_slug. For rows with no
        // matching song that test is NULL, so those rows are dropped, and the join acts like an
        // inner join.
        val query = applyBlackLists("""SELECT last_u.song_id FROM song_update_last AS last_u
                    LEFT JOIN song ON song.id = last_u.song_id
                WHERE song.language_slug != 'KK' ${"$"}BlackList
                ORDER BY RANDOM()
                LIMIT 10""", songBlackIds, artistBlackIds)

        val cursorQuery = client.getDatabase().rawQuery(query, null)
        // Reading count makes the query run now. The cursor is then returned open, and the caller
        // must close it.
        cursorQuery.count

        return cursorQuery
    }

    override fun getTopSongIds(songBlackIds: String, artistBlackIds: String): Cursor {

        // The filter keeps songs with top_weight up to 500, excludes the 'KK' language slug and
        // non-duet artists only. GROUP BY song.id collapses duplicates before the random pick of
        // 12.
        val queryTop = applyBlackLists("""SELECT song.id FROM song
                    LEFT JOIN artist ON artist.id = song.artist_id
                WHERE song.top_weight <= 500
                    AND song.language_slug != 'KK'
                    AND artist.is_duet == 0
                    ${"$"}BlackList
                GROUP BY song.id
                ORDER BY RANDOM()
                LIMIT 12""", songBlackIds, artistBlackIds)

        val cursorQuery = client.getDatabase().rawQuery(queryTop, null)
        // As in getRandomSongIds, count makes the query run, and the open cursor belongs to the
        // caller.
        cursorQuery.count

        return cursorQuery
    }

    override fun getSongIdByCode(code: String): String {
        // The code is bound as a ? argument. What getSongId returns when no row matches depends on
        // that method.
        val query = """SELECT info.song_id FROM song
                    INNER JOIN song_info AS info ON info.song_id = song.id
                WHERE info.code = ?"""

        return client.getDatabase().rawQuery(query, arrayOf(code)).let {
            SongCursor.factory.wrap(it).getSongId().also { _ -> it.close() }
        }
    }

    override fun getSongIdsByCodes(songCodes: String): List<Int> {
        // songCodes is inserted verbatim inside IN (...), so it must already be a comma-separated
        // SQL list, with quotes if needed. An empty string removes the WHERE clause, and every
        // song that has a song_info row is returned.
        val query = """SELECT song.id FROM song
                    INNER JOIN song_info AS info ON info.song_id = song.id
                ${"$"}BlackList""".replace("${"$"}BlackList", if (songCodes.isNotEmpty()) {
            "WHERE info.code IN ($songCodes)"
        } else ""
        )

        return client.getDatabase().rawQuery(query, null).let {
            SongCursor.factory.wrap(it).getIds().also { _ -> it.close() }
        }
    }

    override fun getSongByCode(code: String): SongDetails {
        // The four LEFT JOIN pairs bring in rightholder, music author, text author and publisher
        // names. A song with several entries in any of them yields one row per combination. ORDER
        // BY format DESC puts the rows with the highest format first.
        val query = """SELECT
                    song.id, song.artist_id, song.display_song, song.display_artist,
                    song.photo_name, info.tempo, info.tone, info.has_backvocal, info.format,
                    song_update.number, song_update.year, song_update.month,
                    EXISTS (
                    SELECT favorites.song_id FROM favorites
                    WHERE favorites.song_id = song.id AND favorites.deleted_at = 0
                ) AS favorite_song, EXISTS (
                    SELECT last_u.song_id FROM song_update_last AS last_u
                    WHERE last_u.song_id = song.id
                ) AS new_song, 
                rightholder.name AS rightholder_name,
                song_music_author.name AS music_author_name,
                song_text_author.name AS text_author_name,
                publisher.name AS publisher_name
            
                FROM song
                    INNER JOIN song_info AS info ON info.song_id = song.id
                    LEFT JOIN song_update ON song_update.number = info.update_slug
                    
                LEFT JOIN song_to_rightholder ON song_to_rightholder.song_id = song.id
                LEFT JOIN rightholder ON rightholder.id = song_to_rightholder.relate_id
    
                LEFT JOIN song_to_music_author ON song_to_music_author.song_id = song.id
                LEFT JOIN song_music_author ON song_music_author.id = song_to_music_author.relate_id
    
                LEFT JOIN song_to_text_author ON song_to_text_author.song_id = song.id
                LEFT JOIN song_text_author ON song_text_author.id = song_to_text_author.relate_id
    
                LEFT JOIN song_to_publisher ON song_to_publisher.song_id = song.id
                LEFT JOIN publisher ON publisher.id = song_to_publisher.relate_id
            
                WHERE info.code IN ( ? )
                ORDER BY format DESC"""

        // The code is passed again to getSongByCode so the mapper can relate rows to the requested
        // code.
        return client.getDatabase().rawQuery(query, arrayOf(code)).let {
            SongCursor.factory.wrap(it).getSongByCode(code).also { _ -> it.close() }
        }
    }

    /**
     * The work runs in three steps. The code is resolved to an id, the main song row is read and
     * its cursor closed, then a second cursor of the artist's other songs is opened and handed to
     * SongLink.
     */
    override fun getSongDetailByCode(code: String, songBlackIds: String): SongLink {
        // This is a separate query and cursor. The id it returns is reused both for the main row
        // and to exclude the song from its artist list.
        val song = getSongIdByCode(code)
        val db = client.getDatabase()

        val songSelectQuery = """SELECT
                    song.artist_id, song.display_song, song.display_artist, song.photo_name,
                    info.tempo, info.tone, info.code, info.has_backvocal, info.format,
                    EXISTS (
                    SELECT favorites.song_id FROM favorites
                    WHERE favorites.song_id = song.id AND favorites.deleted_at = 0
                ) AS favorite_song
                FROM song
                    INNER JOIN song_info AS info ON info.song_id = song.id
                WHERE song.id = ?
                ORDER BY format DESC"""

        // The name const is an ordinary local variable holding the mapped song with its info.
        val const = db.rawQuery(songSelectQuery, arrayOf(song)).let {
            SongCursor.factory.wrap(it).getSongById(song).also {
                _ -> it.close()
            }
        }

        // This lists the same artist's songs except the current one, ordered by title. A non-empty
        // songBlackIds adds AND id NOT IN (...). The result is the same as blackListClause,
        // written inline.
        val artistBlackListQuery = """SELECT id FROM song
                WHERE artist_id = ? AND id != ? ${"$"}BlackList
                ORDER BY display_song""".replace("${"$"}BlackList",
            if (songBlackIds.isEmpty()) "" else "AND id NOT IN (${songBlackIds})"
        )

        // If the song row is missing, artistId comes from whatever getSongById produced. This
        // method has no fallback artist, unlike getSongDetailWithRelated.
        val cursor = db.rawQuery(artistBlackListQuery, arrayOf(const.song.artistId, song))
        // count runs the query before the cursor goes into SongLink, which keeps it open along
        // with the dao.
        cursor.count

        return SongLink(const, cursor, client.getDao())
    }

    /**
     * The flow matches getSongDetailByCode, but the song id is given directly and artistId serves
     * as a fallback.
     */
    override fun getSongDetailWithRelated(id: String,
        artistId: String, songBlackIds: String,): SongLink {
        val db = client.getDatabase()

        val songSelectQuery = """SELECT
                    song.artist_id, song.display_song, song.display_artist, song.photo_name,
                    info.tempo, info.tone, info.code, info.has_backvocal, info.format,
                    EXISTS (
                    SELECT favorites.song_id FROM favorites
                    WHERE favorites.song_id = song.id AND favorites.deleted_at = 0
                ) AS favorite_song
                FROM song
                    INNER JOIN song_info AS info ON info.song_id = song.id
                WHERE song.id = ?
                ORDER BY format DESC"""

        // The main song row is read first, because its artistId decides which artist the related
        // list queries.
        val song = db.rawQuery(songSelectQuery, arrayOf(id)).let {
            SongCursor.factory.wrap(it).getSongById(id).also {
                    _ -> it.close()
            }
        }

        // blackListClause produces the same fragment as the inline form in getSongDetailByCode. An
        // empty songBlackIds gives an empty string.
        val artistBlackListQuery = """SELECT id FROM song
                WHERE artist_id = ? AND id != ? ${"$"}BlackList
                ORDER BY display_song""".replace("${"$"}BlackList",
                    blackListClause(songBlackIds)
        )

        // Falls back to the given artist when the song has no artist id
        val cursor = db.rawQuery(artistBlackListQuery, arrayOf(song.song.artistId.ifEmpty {
            artistId
        }, id))
        // count makes the related-songs query run. The open cursor is then owned by SongLink.
        cursor.count

        return SongLink(song, cursor, client.getDao())
    }

    /**
     * Each builder costs one full getSongByCode query, so N items run N queries in turn.
     */
    override fun mapSongItems(list: List<SongQueue.Builder>): List<SongQueue> =
        list.map { value ->
            getSongByCode(value.code.toString()).let {
                // Only the first info entry supplies track number and duration. Both default to 0
                // when songInfoList is empty.
                val info = it.songInfoList.firstOrNull()
                SongQueue(
                    value, it.song, info?.trackNumber ?: 0,
                    info?.durationSeconds ?: 0
                )
            }
        }

    /**
     * If a code has several song_info rows, the query returns all of them, and getFormat decides
     * which one is used.
     */
    override fun getSongFormat(code: String): PhotoFormat {
        val queryFormat = """SELECT format FROM song_info WHERE code = ?"""

        return client.getDatabase().rawQuery(queryFormat, arrayOf(code)).let {
            SongCursor.factory.wrap(it).getFormat().also { _ -> it.close() }
        }
    }

    /**
     * Two queries run in a fixed order on one builder. Credit names are applied first, and the
     * builder they return is then passed to the update query.
     */
    override fun loadSongCredits(song: Song): SongDetails.SongDetailsBuilder {
        val db = client.getDatabase()

        val songId = song.id
        // builder is a var because applyCredits returns the builder that the second step must use.
        var builder = SongDetails.SongDetailsBuilder().setSong(song)

        val query = """SELECT 
                rightholder.name AS rightholder_name,
                song_music_author.name AS music_author_name,
                song_text_author.name AS text_author_name,
                publisher.name AS publisher_name
             FROM song 
                LEFT JOIN song_to_rightholder ON song_to_rightholder.song_id = song.id
                LEFT JOIN rightholder ON rightholder.id = song_to_rightholder.relate_id
    
                LEFT JOIN song_to_music_author ON song_to_music_author.song_id = song.id
                LEFT JOIN song_music_author ON song_music_author.id = song_to_music_author.relate_id
    
                LEFT JOIN song_to_text_author ON song_to_text_author.song_id = song.id
                LEFT JOIN song_text_author ON song_text_author.id = song_to_text_author.relate_id
    
                LEFT JOIN song_to_publisher ON song_to_publisher.song_id = song.id
                LEFT JOIN publisher ON publisher.id = song_to_publisher.relate_id
             
                WHERE song.id = ?"""

        // This cursor is closed before the second query opens, so only one cursor is open at a
        // time.
        builder = db.rawQuery(query, arrayOf(songId)).let {
            SongCursor.factory.wrap(it).applyCredits(builder).also {
                    _ -> it.close()
            }
        }

        // LEFT JOINs keep the song row even without info or update data. ORDER BY format DESC
        // sorts the rows with the highest format first for applySongUpdates.
        return db.rawQuery("""SELECT 
                    song_update.number, song_update.year, song_update.month
                FROM song
                    LEFT JOIN song_info AS info ON info.song_id = song.id
                    LEFT JOIN song_update ON song_update.number = info.update_slug
                WHERE song.id = ?
                ORDER BY format DESC""", arrayOf(songId)).let {
                SongCursor.factory.wrap(it).applySongUpdates(builder).also {
                        _ -> it.close()
                }
            }
    }

    override fun getSongsByCodes(codeList: List<String>): List<Song> {
        // The single ? is expanded into one placeholder per code so that the codes are bound as
        // arguments. For example, three codes give IN ( ?, ?, ? ) bound to the array from
        // toTypedArray.
        val query = expandPlaceholders("""SELECT
                    song.id, song.display_song, song.artist_id, song.display_artist,
                    song.photo_name, EXISTS (
                    SELECT favorites.song_id FROM favorites
                    WHERE favorites.song_id = song.id AND favorites.deleted_at = 0
                ) AS favorite_song, EXISTS (
                    SELECT last_u.song_id FROM song_update_last AS last_u
                    WHERE last_u.song_id = song.id
                ) AS new_song
                FROM song
                    INNER JOIN song_info AS info ON info.song_id = song.id
                WHERE info.code IN ( ? )""", codeList.size)

        // The number of placeholders must equal codeList.size, or rawQuery gets a different number
        // of arguments than the SQL expects.
        return client.getDatabase().rawQuery(query, codeList.toTypedArray()).let {
            SongCursor.factory.wrap(it).getSongs().also { _ -> it.close() }
        }
    }

    // Appends the song and artist black list conditions to an existing condition
    fun appendBlackListConditions(whereArgumentStart: String, songBlackIds: String, artistBlackIds: String): String {
        // Worked example: an empty start with songs "1,2" and no artists gives " song.id NOT IN
        // (1,2)", with a leading space. A start "x" with both lists gives "x AND song.id NOT IN
        // (1,2) AND song.artist_id NOT IN (5)". If both lists are empty, the start comes back
        // unchanged.
        var where = whereArgumentStart
        val songsEmpty = songBlackIds.isEmpty()
        val artistsEmpty = artistBlackIds.isEmpty()

        // The joiner is added only when at least one list is non-empty. It is " AND " after an
        // existing condition and a single space otherwise.
        if (!songsEmpty || !artistsEmpty) {
            where += if (where.isNotEmpty()) " AND " else " "
        }

        val songCondition = "song.id NOT IN ($songBlackIds)"
        val artistCondition = "song.artist_id NOT IN ($artistBlackIds)"

        // The lists are inserted as raw text inside IN (...), so each must already be valid SQL
        // list content.
        if (!songsEmpty && !artistsEmpty) {
            where = "$where$songCondition AND $artistCondition"
        } else if (!artistsEmpty) {
            where += artistCondition
        } else if (!songsEmpty) {
            where += songCondition
        }

        return where
    }

    // Replaces each "?" with one placeholder per item
    fun expandPlaceholders(query: String, size: Int): String {
        // Every ? in the query is replaced, so a query with two ? gets both expanded. For size 3,
        // each ? becomes "?, ?, ?". A size of 0 leaves the query as it is.
        return if (query.contains("?") && size != 0) {
            query.replace("?", Collections.nCopies(size, "?").joinToString())
        } else {
            query
        }
    }

    /**
     * The default for languages is an empty list rather than null. Both are passed straight to
     * languageFilter.
     */
    fun querySortedSongs(
        db: SQLiteDatabase,
        sortType: SortOrder,
        songBlackIds: String,
        artistBlackIds: String,
        category: SongCategory? = null,
        languages: List<Language>? = ArrayList(),
    ): Cursor {
        // The language condition comes first, and the black-list conditions are appended to it.
        // The result has no WHERE or AND prefix yet.
        var where = appendBlackListConditions(languageFilter(languages), songBlackIds, artistBlackIds)

        // The prefix depends on the genre. Without a category the conditions start the WHERE
        // clause; with one they follow WHERE genre.slug = ? and need AND.
        val query = if (category == null) {
            if (where.isNotEmpty()) {
                where = " WHERE $where"
            }
            when (sortType) {
                // The CASE yields 0 for titles starting with a digit, 1 for uppercase Cyrillic А–Я
                // and 2 for uppercase Latin A–Z. Other titles yield the title text itself, which
                // SQLite sorts after all numbers. GLOB is case-sensitive, so a title starting with
                // a lowercase letter falls into that last group. Ties are then sorted by title.
                SortOrder.ALPHA_RUS -> """SELECT song.id, song.display_song FROM song
                    $where
                    ORDER BY CASE
                        WHEN SUBSTR(display_song, 1, 1) GLOB '[0-9]*' THEN 0
                        WHEN SUBSTR(display_song, 1, 1) GLOB '[А-Я]*' THEN 1
                        WHEN SUBSTR(display_song, 1, 1) GLOB '[A-Z]*' THEN 2
                        ELSE song.display_song
                    END, song.display_song"""
                // This is a plain title order. It is also the order streamAllSongs builds its
                // index from.
                SortOrder.ALPHA -> """SELECT song.id, song.display_song FROM song
                    $where
                    ORDER BY song.display_song"""
                // GROUP BY keeps one row per song even when it has several song_info rows.
                // update_slug is cast to INTEGER so slugs sort as numbers, for example 10 before
                // 9, newest first, then by title.
                SortOrder.NEW -> """SELECT song.id FROM song_info AS info
                        INNER JOIN song ON info.song_id = song.id
                    $where
                    GROUP BY info.song_id
                    ORDER BY CAST (info.update_slug AS INTEGER) DESC,  song.display_song"""
                else -> """SELECT song.id FROM song
                    $where
                    ORDER BY -song.top_weight DESC, song.id DESC"""
            }
        } else {
            // The leading space and AND join these conditions to the genre.slug test that every
            // branch below writes.
            if (where.isNotEmpty()) {
                where = " AND $where"
            }
            when (sortType) {
                // This branch uses the same CASE ordering as the non-genre branch, after joining
                // through songs_to_genre and filtering on the bound genre slug.
                SortOrder.ALPHA_RUS -> """SELECT song.id, song.display_song FROM song
                        INNER JOIN songs_to_genre AS to_genre ON to_genre.song_id = song.id
                        INNER JOIN genre ON to_genre.genre_id = genre.id
                    WHERE genre.slug = ?
                    $where
                    ORDER BY CASE
                        WHEN SUBSTR(display_song, 1, 1) GLOB '[0-9]*' THEN 0
                        WHEN SUBSTR(display_song, 1, 1) GLOB '[А-Я]*' THEN 1
                        WHEN SUBSTR(display_song, 1, 1) GLOB '[A-Z]*' THEN 2
                        ELSE song.display_song
                    END, song.display_song"""
                SortOrder.ALPHA -> """SELECT song.id, song.display_song FROM song
                        INNER JOIN songs_to_genre AS to_genre ON to_genre.song_id = song.id
                        INNER JOIN genre ON to_genre.genre_id = genre.id
                    WHERE genre.slug = ?
                    $where
                    ORDER BY song.display_song"""
                // The GROUP BY matters more here, because both the song_info join and the genre
                // join can repeat a song.
                SortOrder.NEW -> """SELECT song.id FROM song_info AS info
                        INNER JOIN song ON info.song_id = song.id
                        INNER JOIN songs_to_genre AS to_genre ON to_genre.song_id = song.id
                        INNER JOIN genre ON to_genre.genre_id = genre.id
                    WHERE genre.slug = ?
                    $where
                    GROUP BY info.song_id
                    ORDER BY CAST (info.update_slug AS INTEGER) DESC, song.display_song"""
                else -> """SELECT song.id FROM song
                        INNER JOIN songs_to_genre AS to_genre ON to_genre.song_id = song.id
                        INNER JOIN genre ON to_genre.genre_id = genre.id
                    WHERE genre.slug = ?
                    $where
                    ORDER BY -song.top_weight DESC, song.id DESC"""
            }
        }

        // The genre slug is passed as a query argument
        val cursor = db.rawQuery(query, category?.let { arrayOf(it.slug) })
        // count makes the query run at once instead of on the caller's first access.
        cursor.count
        // The cursor is positioned on the first row before it is returned. Callers that close it
        // themselves, such as getSortedSongIds, do so after mapping.
        cursor.moveToFirst()
        return cursor
    }

    /**
     * The returned clause begins with a space, because it is appended directly to the query text.
     * Sort types other than CUSTOM, ARTIST and SONG add no ORDER BY, so the row order is whatever
     * SQLite produces. CUSTOM lists the newest history.time first.
     */
    fun buildOrderClause(sortType: SortOrder): String {
        return when (sortType) {
            SortOrder.CUSTOM -> " ORDER BY history.time DESC"
            SortOrder.ARTIST -> " ORDER BY artist.artist_catalog"
            SortOrder.SONG -> " ORDER BY song.display_song"
            else -> ""
        }
    }

    /**
     * The fragment starts with AND, so it may only follow an existing condition, as in the
     * related-songs query that already has WHERE artist_id = ? AND id != ?.
     */
    fun blackListClause(songBlackIds: String): String {
        return if (songBlackIds.isEmpty()) "" else "AND id NOT IN ($songBlackIds)"
    }
}
