/*
 * Adapts an Android database cursor to the SongCursorSource interface by reading query rows into
 * song, artist, category, chat, search and settings models. Callers obtain an instance only
 * through the companion factory's wrap, which the CursorReader alias exposes to the DAOs. Every
 * reader repositions the one shared cursor with moveToFirst, so readers can be called in any
 * order, but each one leaves the position wherever its loop ended. Single-value readers use only
 * the first row and return an empty or zero default on an empty result. List readers walk every
 * row and return an empty list when there are none.
 */
package app.database3

import android.database.Cursor
import android.database.CursorWrapper
import android.util.ArrayMap
import app.database2.DataSource
import app.song.Artist
import app.song.ChatMessage
import app.song.Language
import app.song.PhotoUrls
import app.song.SearchQuery
import app.song.Song
import app.song.SongCategory
import app.song.SongCursorData
import app.song.SongDetails
import app.song.SongIndex
import app.song.SongInfo
import app.song.SongRecord
import app.song.SongWithOrder
import app.song.Time
import app.song.ToneSetting
import app.state2.PhotoFormat
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import reactive.ItemObserver
import source.SongCursorSource
import java.util.Locale

/**
 * The DAOs' name for the factory that wraps a cursor as a SongCursorSource.
 */
typealias CursorReader = SongCursor.factory

/**
 * The constructor is private, so wrap is the only way to create an instance, and callers only ever
 * see the SongCursorSource interface. All Cursor calls are delegated by CursorWrapper to the
 * wrapped cursor.
 */
class SongCursor private constructor(c: Cursor) : CursorWrapper(c), SongCursorSource {

    companion object factory {
        fun wrap(cursor: Cursor): SongCursorSource = SongCursor(cursor)
    }

    /**
     * Returns -1 when the query did not select the column, which Cursor's getColumnIndex does for
     * unknown names. Several readers below test for -1 to treat a column as optional.
     */
    private fun columnIndex(name: String): Int {
        return getColumnIndex(name)
    }

    override fun getIds(): List<Int> {
        val list = mutableListOf<Int>()
        // moveToFirst returns false on an empty result, so the do/while loop body never runs
        // against a missing row.
        if (!moveToFirst()) return list
        do {
            list.add(getInt(columnIndex("id")))
        } while (moveToNext())
        return list
    }

    override fun getLanguages(): List<Language> {
        val list = mutableListOf<Language>()
        if (!moveToFirst()) return list
        do {
            val slug = getString(columnIndex("slug"))
            val name = getString(columnIndex("name"))
            list.add(Language(slug, name))
        } while (moveToNext())
        return list
    }

    override fun getSongsWithTime(): List<SongWithOrder> {
        val songs = mutableListOf<SongWithOrder>()
        // Unlike getSongs, the artist name here comes from artist_catalog, and an order value is
        // attached from the time column.
        if (!moveToFirst())return songs
        do {
            val song = Song.SongBuilder()
                .setId(getString(columnIndex("id")))
                .setName(getString(columnIndex("display_song")))
                .setArtistId(getString(columnIndex("artist_id")))
                .setArtistName(getString(columnIndex("artist_catalog")))
                .setPhoto(PhotoUrls(getString(columnIndex("photo_name"))))
                .setSelected(if (columnIndex("favorite_song") != -1) {
                    getInt(columnIndex("favorite_song")) == 1
                } else {
                    true
                })
                .build()
            songs.add(
                SongWithOrder(
                    song,
                    songOrder = Time.Builder()
                        .setTime(getInt(columnIndex("time")))
                        .build()
                )
            )
        } while (moveToNext())
        return songs
    }

    /**
     * Builds a single "title - artist" label from the first row, for example "Song - Band", and
     * returns an empty string when there is no row.
     */
    override fun getSongTitle(): String {
        if (!moveToFirst()) {
            return ""
        }
        return getString(columnIndex("display_song")) + " - " + getString(columnIndex("artist_catalog"))
    }

    /**
     * With no row, the record still carries the requested id and an empty settings list, so
     * callers always get a usable record.
     */
    override fun getSongInfoById(id: String): SongRecord {
        if (!moveToFirst()) {
            return SongRecord.SongRecordBuilder()
                .setSongId(id)
                .setSettings(ArrayList())
                .build()
        }
        val builder = SongRecord.SongRecordBuilder()
            .setSongId(id)
            .setTemp(getInt(columnIndex("temp")))
            .setTone(getInt(columnIndex("tone")))
        // updated_at and deleted_at are optional, and 0 stands for a timestamp that was not
        // selected.
        val updateIndex = columnIndex("updated_at")
        val updateTime = if (updateIndex != -1) {
            getLong(updateIndex)
        } else {
            0L
        }
        builder.setUpdatedAt(updateTime)
        val deleteIndex = columnIndex("deleted_at")
        val deleteTime = if (deleteIndex != -1) {
            getLong(deleteIndex)
        } else {
            0L
        }
        builder.setDeletedAt(deleteTime)
        return builder.build()
    }

    override fun getSongCount(): Int {
        if (!moveToFirst()) return 0
        return getInt(columnIndex("song_count"))
    }

    override fun getArtistCatalog(): String {
        return if (moveToFirst()) getString(columnIndex("artist_catalog")) else ""
    }

    override fun getSongId(): String {
        return if (moveToFirst()) {
            getString(columnIndex("song_id"))
        } else {
            ""
        }
    }

    /**
     * Every referenced column is mandatory here; favorite_song and new_song are each read as 1 for
     * true and any other value for false.
     */
    override fun getSongs(): List<Song> {
        val songs = mutableListOf<Song>()
        if (!moveToFirst()) return songs
        do {
            val song = Song.SongBuilder()
                .setId(getString(columnIndex("id")))
                .setName(getString(columnIndex("display_song")))
                .setArtistId(getString(columnIndex("artist_id")))
                .setArtistName(getString(columnIndex("display_artist")))
                .setPhoto(PhotoUrls(getString(columnIndex("photo_name"))))
                .setSelected(getInt(columnIndex("favorite_song")) == 1)
                .setLocked(getInt(columnIndex("new_song")) == 1)
                .build()
            songs.add(song)
        } while (moveToNext())
        return songs
    }

    /**
     * Tolerates narrower queries than getSongs: a missing language becomes an empty string, a
     * missing favorite flag means selected, and a missing new_song flag means not locked.
     */
    override fun getSongsDetailed(): List<Song> {
        val songs = mutableListOf<Song>()
        if (!moveToFirst()) return songs
        do {
            // Optional columns fall back to defaults when the query does not select them
            val languageIndex = columnIndex("language_slug")
            val favoriteIndex = columnIndex("favorite_song")
            val newSongIndex = columnIndex("new_song")
            val song = Song.SongBuilder()
                .setId(getString(columnIndex("id")))
                .setName(getString(columnIndex("display_song")))
                .setArtistId(getString(columnIndex("artist_id")))
                .setArtistName(getString(columnIndex("artist_catalog")))
                .setLanguageSlug(if (languageIndex != -1) {
                    getString(languageIndex)
                } else {
                    ""
                })
                .setPhoto(PhotoUrls(getString(columnIndex("photo_name"))))
                .setSelected(favoriteIndex == -1 || getInt(favoriteIndex) == 1)
                .setLocked(newSongIndex != -1 && getInt(newSongIndex) == 1)
                .build()
            songs.add(song)
        } while (moveToNext())
        return songs
    }

    /**
     * Collects one update row per cursor row; if the cursor is empty, the builder is returned
     * without an update list being set.
     */
    override fun applySongUpdates(builder: SongDetails.SongDetailsBuilder): SongDetails.SongDetailsBuilder {
        if (moveToFirst()) {
            val updates = mutableListOf<ListRow.ItemRow>()
            do {
                val update =
                    if (isNull(columnIndex("number"))) {
                        ListRow.ItemRow.DefaultItemRow()
                    } else {
                        val year = getInt(columnIndex("year"))
                        val month = getInt(columnIndex("month"))
                        val number = getString(columnIndex("number"))
                        ListRow.ItemRow(year, month, number)
                    }
                updates.add(update)
            } while (moveToNext())
            builder.setUpdateList(updates)
        }
        return builder
    }

    /**
     * The song and credit fields come from the first row only, while the per-row loop below adds
     * one SongInfo and one update entry for each row. An empty code returns an empty details
     * object.
     */
    override fun getSongByCode(code: String): SongDetails {
        val builder = SongDetails.SongDetailsBuilder()
        if (!moveToFirst() || code.isEmpty()) return builder.build()
        builder.setSong(
            Song.SongBuilder()
                .setId(getString(columnIndex("id")))
                .setName(getString(columnIndex("display_song")))
                .setArtistId(getString(columnIndex("artist_id")))
                .setArtistName(getString(columnIndex("display_artist")))
                .setPhoto(PhotoUrls(getString(columnIndex("photo_name"))))
                .setSelected(getInt(columnIndex("favorite_song")) == 1)
                .build()
        )
        // Null credit columns are turned into empty strings, so the builder never receives null.
        builder.setRightholder(getString(columnIndex("rightholder_name")) ?: "") // can be null
        builder.setTextAuthor(getString(columnIndex("text_author_name")) ?: "") // can be null
        builder.setMusicAuthor(getString(columnIndex("music_author_name")) ?: "") // can be null
        builder.setPublisher(getString(columnIndex("publisher_name")) ?: "") // can be null
        val songInfoList = mutableListOf<SongInfo>()
        val updateList = mutableListOf<ListRow.ItemRow>()
        do {
            // The stored integer is used as a PhotoFormat ordinal, so it must lie between 0 and
            // the number of enum constants minus one.
            val format = getInt(columnIndex("format"))
            songInfoList.add(
                SongInfo(
                    songId = code.toInt(),
                    enabled = getInt(columnIndex("has_backvocal")) == 1,
                    trackNumber = getInt(columnIndex("tempo")),
                    durationSeconds = getInt(columnIndex("tone")),
                    format = PhotoFormat.values()[format]
                )
            )
            val update =
                if (isNull(columnIndex("number"))) {
                    ListRow.ItemRow.DefaultItemRow()
                } else {
                    val year = getInt(columnIndex("year"))
                    val month = getInt(columnIndex("month"))
                    val number = getString(columnIndex("number"))
                    ListRow.ItemRow(year, month, number)
                }
            updateList.add(update)
        } while (moveToNext())
        builder.setSongInfoList(songInfoList).setUpdateList(updateList)
        return builder.build()
    }

    /**
     * Reads every row as one message, with the send time kept as a long.
     */
    override fun getChatMessages(): List<ChatMessage> {
        val messages = mutableListOf<ChatMessage>()
        if (moveToFirst()) {
            do {
                messages.add(
                    ChatMessage(
                        tableFrom = getString(getColumnIndex("table_from")),
                        tableTo = getString(getColumnIndex("table_to")),
                        message = getString(getColumnIndex("message")),
                        time = getLong(getColumnIndex("send_time")),
                    )
                )
            } while (moveToNext())
        }
        return messages
    }

    override fun getSearchHistory(): List<SearchQuery> {
        val queries = mutableListOf<SearchQuery>()
        if (moveToFirst()) {
            do {
                queries.add(
                    SearchQuery(
                        query = getString(columnIndex("request")),
                        timestamp = getLong(columnIndex("timestamp"))
                    )
                )
            } while (moveToNext())
        }
        return queries
    }

    /**
     * Builds one tone setting per row, including its favorite id.
     */
    override fun getFavoriteSettings(): List<ToneSetting> {
        val songs = mutableListOf<ToneSetting>()
        if (moveToFirst()) {
            do {
                songs.add(
                    ToneSetting.ToneSettingBuilder()
                        .setCode(getString(columnIndex("code")))
                        .setTemp(getInt(columnIndex("temp")))
                        .setTone(getInt(columnIndex("tone")))
                        .setFavoriteId(getString(columnIndex("favorite_id")))
                        .build()
                )
            } while (moveToNext())
        }
        return songs
    }

    /**
     * Produces three views of the same rows: name/id pairs, the ids alone, and the first row index
     * for each initial letter. It reports progress through the emitter while it reads.
     */
    override fun getSongsWithIndex(
        emitter: ItemObserver<Int>,
        total: Int,
        start: Int
    ): SongIndex {
        val result = mutableListOf<Pair<String, String>>()
        val songs = mutableListOf<String>()
        // LinkedHashMap keeps the initials in the order they first appear, which follows the
        // cursor's sort order.
        val alphabetMap = LinkedHashMap<String, Int>()
        if (moveToFirst()) {
            var index = 0
            var progress = start
            do {
                val displaySong = getString(columnIndex("display_song"))
                val id = getString(columnIndex("id"))
                result.add(displaySong to id)
                songs.add(id)
                val firstChar = if (displaySong.isNotEmpty()) {
                    // Locale.ROOT makes the uppercase initial independent of the device locale. An
                    // empty title maps to the "" key.
                    displaySong.substring(0, 1).uppercase(Locale.ROOT)
                } else {
                    ""
                }
                // Only the first row for each initial is recorded, so the map points to where that
                // letter's section starts.
                if (!alphabetMap.containsKey(firstChar)) {
                    alphabetMap[firstChar] = index
                }
                index++
                // Progress is reported in the range [start, start + total]
                val percent = index * total / count + start
                // The emitter fires only when the value increases, so each progress value is sent
                // at most once and in ascending order.
                if (percent > progress) {
                    progress = percent
                    emitter.onItem(percent)
                }
            } while (moveToNext())
        }
        return SongIndex(result, songs, alphabetMap)
    }

    /**
     * The song_id column is read as an integer and turned into text, so a stored 42 becomes "42".
     */
    override fun getSongInfos(): List<SongRecord> {
        val list = mutableListOf<SongRecord>()
        if (moveToFirst()) {
            do {
                val builder = SongRecord.SongRecordBuilder()
                    .setSongId(getInt(columnIndex("song_id")).toString())
                    .setOrder(getInt(columnIndex("ord")))
                    .setTemp(getInt(columnIndex("temp")))
                    .setTone(getInt(columnIndex("tone")))
                val updateIndex = columnIndex("updated_at")
                val updateTime = if (updateIndex != -1) {
                    getLong(updateIndex)
                } else {
                    0L
                }
                builder.setUpdatedAt(updateTime)
                val deleteIndex = columnIndex("deleted_at")
                val deleteTime = if (deleteIndex != -1) {
                    getLong(deleteIndex)
                } else {
                    0L
                }
                builder.setDeletedAt(deleteTime)
                list.add(builder.build())
            } while (moveToNext())
        }
        return list
    }

    override fun getAlphabetIndex(sortType: SortOrder): ArrayMap<String, Int> {
        val result = ArrayMap<String, Int>()
        // Only the two alphabetical sort orders get an index; any other order returns an empty map
        // without touching the cursor.
        if (sortType != SortOrder.ALPHA_RUS && sortType != SortOrder.ALPHA) return result
        if (moveToFirst()) {
            var index = 0
            do {
                val displaySong = getString(columnIndex("display_song"))
                val firstChar = if (displaySong.isNotEmpty()) {
                    displaySong.substring(0, 1).uppercase(Locale.ROOT)
                } else {
                    ""
                }
                if (!result.containsKey(firstChar)) {
                    result[firstChar] = index
                }
                index++
            } while (moveToNext())
            // The cursor is rewound after indexing so that the next reader starts from the first
            // row.
            moveToFirst()
        }
        return result
    }

    /**
     * Unlike getSongsWithIndex, the parameter order here is start and then total; the progress
     * formula is the same.
     */
    override fun loadIdsWithProgress(
        emitter: ItemObserver<Int>,
        start: Int,
        total: Int
    ): List<String> {
        val ids = mutableListOf<String>()
        if (moveToFirst()) {
            var index = 0
            var progress = start
            do {
                ids.add(getString(columnIndex("id")))
                index++
                // Progress is reported in the range [start, start + total]
                val percent = index * total / count + start
                if (percent > progress) {
                    progress = percent
                    emitter.onItem(percent)
                }
            } while (moveToNext())
        }
        return ids
    }

    /**
     * Reads the format ordinal from the first row and maps it to PhotoFormat by position.
     */
    override fun getFormat(): PhotoFormat {
        moveToFirst()
        return PhotoFormat.values()[getInt(columnIndex("format"))]
    }

    override fun getTime(): Int {
        return if (moveToFirst()) getInt(columnIndex("time")) else 0
    }

    override fun getLanguageSlugs(): List<String> {
        val slugs = mutableListOf<String>()
        if (moveToFirst()) {
            do {
                slugs.add(getString(columnIndex("language_slug")))
            } while (moveToNext())
        }
        return slugs
    }

    override fun applyCredits(builder: SongDetails.SongDetailsBuilder): SongDetails.SongDetailsBuilder {
        if (moveToFirst()) {
            builder.setRightholder(getString(columnIndex("rightholder_name")) ?: "") // can be null
            builder.setTextAuthor(getString(columnIndex("text_author_name")) ?: "") // can be null
            builder.setMusicAuthor(getString(columnIndex("music_author_name")) ?: "") // can be null
            builder.setPublisher(getString(columnIndex("publisher_name")) ?: "") // can be null
        }
        return builder
    }

    /**
     * The artist's song count is the number of rows in this cursor, which is 0 on an empty result.
     * That result yields an artist with only its id and the count. The cursor itself is also
     * passed into SongCursorData together with the data source.
     */
    override fun getArtistInfo(id: String, dataSource: DataSource): SongCursorData {
        var artist: Artist
        if (!moveToFirst()) {
            artist = Artist.Builder()
                .setId(id)
                .setSongCount(count)
                .build()
        } else {
            artist = Artist.Builder()
                .setId(id)
                .setName(getString(columnIndex("display_artist")))
                .setSongCount(count)
                .setPhoto(PhotoUrls(getString(columnIndex("photo_name"))))
                .setLanguageSlug(getString(columnIndex("language_slug")))
                .build()
        }
        return SongCursorData(artist, this, dataSource)
    }

    override fun getArtists(): List<Artist> {
        val artists = mutableListOf<Artist>()
        if (!moveToFirst()) return artists
        do {
            artists.add(
                Artist.Builder()
                    .setId(getString(columnIndex("id")))
                    .setName(getString(columnIndex("artist_catalog")))
                    .setSongCount(getInt(columnIndex("song_count")))
                    .setPhoto(PhotoUrls(getString(columnIndex("photo_name"))))
                    .setLanguageSlug(getString(columnIndex("language_slug")))
                    .build()
            )
        } while (moveToNext())
        return artists
    }

    /**
     * Builds a synthetic "allsongs" category from the first column of the first row. It gets id
     * -1, uses the given name for both languages, and stores the song count in sortOrder.
     */
    override fun getAllSongsCategory(name: String): SongCategory? {
        if (!moveToFirst()) return null
        val id = -1
        val songCount = getInt(0)
        val slug = "allsongs"
        val nameRu = name
        val nameEn = name
        return SongCategory(
            id = id,
            slug = slug,
            nameRu = nameRu,
            nameEn = nameEn,
            sortOrder = songCount
        )
    }

    /**
     * Each genre's song_count is stored in sortOrder. The optional all-songs entry is appended
     * before sorting, so its position follows SongCategory's natural ordering rather than always
     * being last. An empty cursor with allSongs present yields a list of one.
     */
    override fun getGenres(allSongs: SongCategory?): List<SongCategory> {
        val genres = mutableListOf<SongCategory>()
        if (moveToFirst()) {
            do {
                genres.add(
                    SongCategory(
                        id = getInt(columnIndex("id")),
                        sortOrder = getInt(columnIndex("song_count")),
                        slug = getString(columnIndex("slug")),
                        nameRu = getString(columnIndex("name")),
                        nameEn = getString(columnIndex("name_en"))
                    )
                )
            } while (moveToNext())
        }
        if (allSongs != null) {
            genres.add(allSongs)
        }
        return genres.sorted()
    }

    /**
     * Maps each row onto ItemRow fields as the code sets them: id to index, month to total, number
     * both as an int code and as a string, year to flag, and song_count to quantity, which is 0
     * when the column is absent.
     */
    override fun getSongUpdates(): List<ListRow.ItemRow> {
        val list = mutableListOf<ListRow.ItemRow>()
        if (moveToFirst()) {
            do {
                val songCountIndex = columnIndex("song_count")
                val songCount = if (songCountIndex != -1) {
                    getInt(songCountIndex)
                } else {
                    0
                }
                list.add(
                    ListRow.ItemRow(
                        index = getInt(columnIndex("id")),
                        total = getInt(columnIndex("month")),
                        code = getInt(columnIndex("number")),
                        number = getString(columnIndex("number")),
                        quantity = songCount
                    ).apply { flag = getInt(columnIndex("year")) }
                )
            } while (moveToNext())
        }
        return list
    }

    /**
     * The song id comes from the argument, not from a column, and no credits are set here. Each
     * row adds a SongInfo whose songId is that row's code column.
     */
    override fun getSongById(id: String): SongDetails {
        val builder = SongDetails.SongDetailsBuilder()
        if (!moveToFirst() || id.isEmpty()) return builder.build()
        builder.setSong(
            Song.SongBuilder()
                .setId(id)
                .setName(getString(columnIndex("display_song")))
                .setArtistId(getString(columnIndex("artist_id")))
                .setArtistName(getString(columnIndex("display_artist")))
                .setPhoto(PhotoUrls(getString(columnIndex("photo_name"))))
                .setSelected(getInt(columnIndex("favorite_song")) == 1)
                .build()
        )
        val songInfoList = mutableListOf<SongInfo>()
        do {
            val code = getInt(columnIndex("code"))
            val format = getInt(columnIndex("format"))
            songInfoList.add(
                SongInfo(
                    songId = code,
                    enabled = getInt(columnIndex("has_backvocal")) == 1,
                    trackNumber = getInt(columnIndex("tempo")),
                    durationSeconds = getInt(columnIndex("tone")),
                    format = PhotoFormat.values()[format]
                )
            )
        } while (moveToNext())
        builder.setSongInfoList(songInfoList)
        return builder.build()
    }

}
