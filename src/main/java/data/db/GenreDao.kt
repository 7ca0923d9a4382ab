/*
 * Declares one Observable query for song categories, chosen by a Boolean language flag.
 */
package data.db

import app.song.SongCategory
import io.reactivex.Observable

interface GenreDao {

    fun observeGenres(language: Boolean): Observable<List<SongCategory>>

}
