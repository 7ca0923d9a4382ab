/*
 * Supplies two ID lists from the cached sort order, each paired with the database DAO in an
 * IdListSource. Observable.defer waits until subscription to read userCache, so every subscriber
 * gets the sort order current at that moment, and RxUtils.applySchedulers sets the threading. With
 * no sort order, each stream emits an empty list.
 */
package app.repository

import app.blacklist.UserCache
import app.song.IdListSource
import database.DatabaseProvider
import evolution.studio.evoclubuserseries.application.utils.RxUtils
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.util.ArrayList

class SongListRepository(
    private val userCache: UserCache,
    private val dbClient: DatabaseProvider
) : SongListSource {
    override fun observeUpdateSongs(): Observable<IdListSource> =
        RxUtils.applySchedulers(Observable.defer {
            buildUpdateIds()
        })

    override fun observeSongs(): Observable<IdListSource> =
        RxUtils.applySchedulers(Observable.defer {
            buildSongIds()
        })

    /**
     * Reads artistIds, while buildUpdateIds reads songIds.
     */
    private fun buildSongIds(): ObservableSource<IdListSource> =
        Observable.just(IdListSource(userCache.sortOrder?.artistIds ?: ArrayList(), dbClient.dao))

    private fun buildUpdateIds(): ObservableSource<IdListSource> =
        Observable.just(IdListSource(userCache.sortOrder?.songIds ?: ArrayList(), dbClient.dao))
}
