/*
 * Artist queries: one artist with its songs as a SongCursorData, a list sorted by a SortOrder and
 * optionally narrowed by genre and languages, and a random set, with the black ids passed as one
 * string.
 */
package database.dao

import app.song.Artist
import app.song.Language
import app.song.SongCategory
import app.song.SongCursorData
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

interface ArtistDao {

    fun findArtistWithSongs(id: String, songBlackIds: String): SongCursorData

    fun listArtists(
        sortType: SortOrder,
        genre: SongCategory?,
        languages: List<Language>?,
        artistBlackIds: String
    ): List<Artist>

    fun getRandomArtists(artistBlackIds: String): List<Artist>
}
