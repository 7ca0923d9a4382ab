/*
 * Loads genre categories from GenreDao, picking one of two queries by the observing flag and
 * filtering each with a different black list name.
 */
package app.userdata

import app.blacklist.BlackListSource
import app.blacklist.UserCache
import database.dao.GenreDao
import app.song.SongCategory
import evolution.studio.evoclubuserseries.application.utils.RxUtils
import io.reactivex.Observable
import io.reactivex.Observable.defer
import io.reactivex.Observable.just

class ListRepository(
    private val wrapper: GenreDao,
    private val userCache: UserCache,
    private val blackListCache: BlackListSource
) : data.db.GenreDao {

    override fun observeGenres(observing: Boolean): Observable<List<SongCategory>> {
        // The queue list is read when the observable is built, not on subscription
        val mode = userCache.queueList
        return RxUtils.applySchedulers(defer {
            // true calls getGenres with the secondary name, and false calls
            // getGenresWithArtistCount with the primary name; either name is read at subscription
            // time, unlike mode.
            just(when (observing) {
                true -> wrapper.getGenres(mode, blackListCache.getSecondaryName())
                false -> wrapper.getGenresWithArtistCount(mode, blackListCache.getPrimaryName())
            })
        })
    }
}
