/*
 * Adapts FavoriteDao to the SavedItemsDao interface. Observable reads wrap each DAO call in defer,
 * so the query runs at each subscription, and pass it through RxUtils.applySchedulers. clearSaved,
 * saveAll and getAllSaved call the DAO at once on the calling thread. Observable writes run their
 * DAO call first, then set the show-tips preference to true, then emit true.
 */
package app.userdata

import app.blacklist.BlackListSource
import app.blacklist.UserCache
import database.dao.FavoriteDao
import app.settings.AppSettings
import app.song.Song
import app.song.SongRecord
import app.song.ToneSetting
import data.db.SavedItemsDao
import evolution.studio.evoclubuserseries.application.utils.RxUtils
import io.reactivex.Observable
import io.reactivex.Observable.defer
import io.reactivex.Observable.just

class FavoriteRepository(
    private val wrapper: FavoriteDao,
    private val userCache: UserCache,
    private val blackListCache: BlackListSource,
    private val preferenceRepo: AppSettings
) : SavedItemsDao {

    override fun observeSaved(id: String): Observable<SongRecord> {

        // Without defer, just would run getFavorite when this method is called rather than when a
        // subscriber arrives, so every resubscription would replay the same record.
        return RxUtils.applySchedulers(defer {
            just(wrapper.getFavorite(id))
        })
    }

    override fun observeSavedList(): Observable<List<Song>> {
        // These values are read when the observable is built, not on subscription
        val sortType = userCache.primarySort
        val secondaryName = blackListCache.getSecondaryName()
        val primaryName = blackListCache.getPrimaryName()

        return RxUtils.applySchedulers(defer {
            just(wrapper.getFavoriteSongs(
                sortType,
                secondaryName,
                primaryName)
            )
        })
    }

    override fun clearSaved() {
        wrapper.deleteAll()
    }

    /**
     * The status flag is passed on unchanged; updateSaved calls this same insertAll with false for
     * a single record.
     */
    override fun saveAll(list: List<SongRecord>, status: Boolean) {
        wrapper.insertAll(list, status)
    }

    override fun getAllSaved(): List<SongRecord> {
        return wrapper.getAll()
    }

    override fun observeSavedAll(list: List<SongRecord>): Observable<Boolean> {

        return RxUtils.applySchedulers(defer {
            // If updateAll throws, defer delivers the error to the subscriber and the preference
            // stays unchanged, because setShowTips runs only after it.
            wrapper.updateAll(list)
            preferenceRepo.setShowTips(true)
            just(true)
        })
    }

    override fun observeCollections(id: String): Observable<List<ToneSetting>> {

        return RxUtils.applySchedulers(defer {
            just(wrapper.getSettings(id))
        })
    }

    override fun observeIsSaved(favorite: SongRecord): Observable<Boolean> {

        return RxUtils.applySchedulers(defer {
            // This is deferred like observeSavedAll. Each subscription inserts the record again,
            // and on success it always emits true.
            wrapper.saveFavorite(favorite)
            preferenceRepo.setShowTips(true)
            just(true)
        })
    }

    override fun updateSaved(favorite: SongRecord, isFavorite: Boolean): Observable<Boolean> {

        return RxUtils.applySchedulers(defer {
            // A true flag inserts the record as a one-item list with status false, and false
            // updates the existing row instead.
            if (isFavorite)
                wrapper.insertAll(listOf(favorite), false)

            else
                wrapper.updateFavorite(favorite)

            preferenceRepo.setShowTips(true)
            just(true)
        })
    }
}
