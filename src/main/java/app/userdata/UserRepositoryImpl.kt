/*
 * Wraps the synchronous UpdateDbWrapper queries as Observables. Observable.defer runs each query
 * at subscription time, on the schedulers set by applySchedulers, and again for every new
 * subscriber. observeCursorPage reads the mode and two names from the caches on every
 * subscription. It then picks a full or a query-filtered cursor.
 */
package app.userdata

import android.database.Cursor
import app.blacklist.BlackListSource
import app.blacklist.UserCache
import app.database2.DataSource
import database.dao.UpdateDbWrapper
import data.db.CursorDao
import evolution.studio.evoclubuserseries.application.utils.applySchedulers
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow.ItemRow
import io.reactivex.Observable

class UserRepositoryImpl(
    private val wrapper: UpdateDbWrapper,
    private val userCache: UserCache,
    private val blackListCache: BlackListSource
) : CursorDao {

    override fun observeEntity(number: String): Observable<ItemRow> =
        Observable.defer { Observable.just(wrapper.getUpdateByNumber(number)) }
            .applySchedulers()

    override fun observeEntities(): Observable<List<ItemRow>> =
        Observable.defer { Observable.just(wrapper.getAllUpdates()) }
            .applySchedulers()

    override fun observeFirst(): Observable<ItemRow> =
        Observable.defer { Observable.just(wrapper.getLatestUpdate()) }
            .applySchedulers()

    override fun observeCursorPage(query: String?): Observable<Pair<Cursor, DataSource>> =
        Observable.defer {
            // These values are read inside defer, so each subscription sees the cache contents at
            // that moment.
            val mode = userCache.primaryMode
            val secondaryField = blackListCache.getSecondaryName()
            val excludedGroup = blackListCache.getPrimaryName()
            // A null or empty query returns the unfiltered cursor. A query such as "abc" goes to
            // getSongsByUpdate instead.
            val cursorData = if (query.isNullOrEmpty()) {
                wrapper.getSongs(mode, secondaryField, excludedGroup)
            } else {
                wrapper.getSongsByUpdate(mode, query, secondaryField, excludedGroup)
            }
            Observable.just(cursorData)
        }.applySchedulers()
}
