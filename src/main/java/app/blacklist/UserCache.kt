/*
 * Process-wide singleton that holds shared catalog state: name lists, the cached black list, the
 * queue, two open cursors, filter selections and sort settings. Every field is a mutable var, so
 * each reader sees whatever was last assigned. clear closes the cursors before dropping them and
 * resets the song list and the black list, but leaves the lists, filters and sort settings as they
 * are.
 */
package app.blacklist

import android.database.Cursor
import app.song.Artist
import app.song.Language
import app.song.RemoteDatabase
import app.song.SongArtistSelection
import app.song.SongCategory
import app.song.SongSelection
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

object UserCache {

    var artistList = emptyList<String>()
    var genreList = emptyList<String>()
    var tagList = emptyList<String>()

    var songList: List<Artist>? = null

    var blackList: SongSelection? = null

    var queueList: MutableList<Language>? = ArrayList()

    var albumCursor: Cursor? = null
    var songCursor: Cursor? = null

    var sortOrder: SongArtistSelection? = null
    var languageFilter: SongCategory? = null
    var typeFilter: RemoteDatabase? = null

    var isLoaded = false

    var mode = SortOrder.POPULAR
    var sortMode = SortOrder.POPULAR
    var primarySort = SortOrder.ARTIST
    var primaryMode = SortOrder.ARTIST
    var secondarySort = SortOrder.ARTIST

    fun clear() {
        songCursor?.close()
        songCursor = null
        songList = null
        albumCursor?.close()
        albumCursor = null
        // With blackList reset to null, the next BlackListRepository.loadBlackList reads the file
        // again.
        blackList = null
    }
}
