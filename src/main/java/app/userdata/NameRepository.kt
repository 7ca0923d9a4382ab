/*
 * Loads language names and Language records from LanguageDao, reading the UserCache filters when
 * each subscription starts.
 */
package app.userdata

import app.blacklist.UserCache
import database.dao.LanguageDao
import app.song.Language
import data.db.LabelDao
import evolution.studio.evoclubuserseries.application.utils.RxUtils
import io.reactivex.Observable
import io.reactivex.Observable.defer
import io.reactivex.Observable.just

class NameRepository(
    private val wrapper: LanguageDao,
    private val userCache: UserCache
) : LabelDao {

    override fun observeNames(ascending: Boolean): Observable<List<String>> {
        return RxUtils.applySchedulers(defer {
            val filter = userCache.languageFilter
            // When ascending is true, getLanguages gets the cache's mode and filter; when false,
            // getLanguagesForGenre gets the filter alone and mode is not used.
            just(if (ascending) wrapper.getLanguages(userCache.mode, filter) else wrapper.getLanguagesForGenre(filter))
        })
    }

    /**
     * No cache values apply here; the full language list is queried on each subscription.
     */
    override fun observeLabels(): Observable<List<Language>> {
        return RxUtils.applySchedulers(defer {
            just(wrapper.getAllLanguages())
        })
    }
}
