package database.dao

import app.song.Language
import app.song.SongCategory

/**
 * Genres with their song or artist counts. Not the same as data.db.GenreDao.
 */
interface GenreDao {

    fun getGenres(languages: List<Language>?, blackIds: String): List<SongCategory>

    fun getGenresWithArtistCount(languages: List<Language>?, blackIds: String): List<SongCategory>
}
