/*
 * Replaces the local order history with the server's latest counts. The work runs inside defer, so
 * each subscription makes a fresh request. It emits true once the counts are stored, and false
 * when the response is missing, is not HTTP 200, or cannot be parsed.
 */
package app.sync

import io.reactivex.Observable
import io.reactivex.ObservableSource
import api.ApiService
import app.json2.ApiResponseParser
import database.dao.HistoryDbWrapper
import database.dao.SongDataSource
import evolution.studio.evoclubuserseries.application.utils.applySchedulers
import java.net.HttpURLConnection

class SongHistorySync(
    private val jsonConverter: ApiResponseParser,
    private val songDbWrapper: SongDataSource,
    private val historyDbWrapper: HistoryDbWrapper,
    private val serverRepo: ApiService
) : HistorySyncAction {

    override fun invoke(): Observable<Boolean> {
        return Observable.defer(this::syncSongHistory)
            .applySchedulers()
    }

    private fun syncSongHistory(): ObservableSource<Boolean> {
        val api = serverRepo.fetchLatest()
        return if (api != null && api.code == HttpURLConnection.HTTP_OK) {
            val orders = jsonConverter.parseOrderCounts(api)
            if (orders != null) {
                // Old orders are cleared only after parsing succeeds, so a failed parse leaves
                // history untouched.
                historyDbWrapper.clearOrders()
                orders.forEach { orderCount ->
                    orderCount.songId = songDbWrapper.getSongIdByCode(orderCount.songCode)
                    historyDbWrapper.addOrder(orderCount)
                }
                Observable.just(true)
            } else {
                Observable.just(false)
            }
        } else {
            api?.close()
            Observable.just(false)
        }
    }
}
