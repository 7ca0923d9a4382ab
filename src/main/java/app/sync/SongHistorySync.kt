package app.sync

import reactive.e_2
import reactive.h_2
import api.ApiService
import app.json2.ApiResponseParser
import dbwrapper.HistoryDbWrapper
import dbwrapper.SongDataSource
import evolution.studio.evoclubuserseries.application.utils.applySchedulers
import java.net.HttpURLConnection

class SongHistorySync(
    private val jsonConverter: ApiResponseParser,
    private val songDbWrapper: SongDataSource,
    private val historyDbWrapper: HistoryDbWrapper,
    private val serverRepo: ApiService
) : HistorySyncAction {

    override fun invoke(): e_2<Boolean> {
        return e_2.d(this::syncSongHistory)
            .applySchedulers()
    }

    private fun syncSongHistory(): h_2<Boolean> {
        val api = serverRepo.fetchLatest()
        // Only a 200 response that parses rebuilds history; anything else returns false and
        // changes nothing.
        return if (api != null && api.i() == HttpURLConnection.HTTP_OK) {
            val orders = jsonConverter.parseOrderCounts(api)
            if (orders != null) {
                // History is replaced wholesale, and each entry gets its local song id from
                // songCode before insert.
                historyDbWrapper.clear()
                orders.forEach { orderCount ->
                    orderCount.songId = songDbWrapper.findSongId(orderCount.songCode)
                    historyDbWrapper.insert(orderCount)
                }
                e_2.e(true)
            } else {
                e_2.e(false)
            }
        } else {
            e_2.e(false)
        }
    }
}
