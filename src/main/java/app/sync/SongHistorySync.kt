package app.sync

import io.reactivex.Observable as e_2
import io.reactivex.ObservableSource as h_2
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

    override fun invoke(): e_2<Boolean> {
        return e_2.defer(this::syncSongHistory)
            .applySchedulers()
    }

    private fun syncSongHistory(): h_2<Boolean> {
        val api = serverRepo.fetchLatest()
        // Only a 200 response that parses rebuilds history; anything else returns false and
        // changes nothing.
        return if (api != null && api.code == HttpURLConnection.HTTP_OK) {
            val orders = jsonConverter.parseOrderCounts(api)
            if (orders != null) {
                // History is replaced wholesale, and each entry gets its local song id from
                // songCode before insert.
                historyDbWrapper.clearOrders()
                orders.forEach { orderCount ->
                    orderCount.songId = songDbWrapper.getSongIdByCode(orderCount.songCode)
                    historyDbWrapper.addOrder(orderCount)
                }
                e_2.just(true)
            } else {
                e_2.just(false)
            }
        } else {
            api?.close()
            e_2.just(false)
        }
    }
}
