/*
 * Syncs the user's saved songs with the server and replaces the local copy with the server's list.
 * The request is made inside defer, so it runs again on each subscription. The stream emits true
 * after the songs are stored, and false when the response is missing, is not HTTP 200, or cannot
 * be parsed.
 */
package app.sync

import io.reactivex.Observable
import io.reactivex.ObservableSource
import api.ApiService
import app.json2.ApiResponseParser
import app.settings.AppSettings
import app.song.SongRecord
import data.db.SavedItemsDao
import evolution.studio.evoclubuserseries.application.utils.applySchedulers
import java.net.HttpURLConnection
import okhttp3.Response

class UserSeriesSync(
    private val jsonConverter: ApiResponseParser,
    private val preferenceRepo: AppSettings,
    private val dbRepo: SavedItemsDao,
    private val serverRepo: ApiService
) : UserSyncAction {

    override fun invoke(): Observable<Boolean> {
        return Observable.defer(this::syncUserSeries)
            .applySchedulers()
    }

    private fun syncUserSeries(): ObservableSource<Boolean> {
        val serverResponse = requestSeriesResponse()
        return if (serverResponse != null && serverResponse.code == HttpURLConnection.HTTP_OK) {
            val songs: List<SongRecord>? = jsonConverter.parseSongs(serverResponse)
            if (songs != null) {
                // Saved items are cleared only after parsing succeeds, and tips are turned off
                // once the new list is stored.
                dbRepo.clearSaved()
                dbRepo.saveAll(songs, true)
                preferenceRepo.setShowTips(false)
                Observable.just(true)
            } else {
                Observable.just(false)
            }
        } else {
            serverResponse?.close()
            Observable.just(false)
        }
    }

    fun requestSeriesResponse(): Response? {
        // When isDarkTheme() is true, the local saved songs are posted as JSON; otherwise the
        // current user's data is fetched.
        return if (preferenceRepo.isDarkTheme()) {
            val songs = dbRepo.getAllSaved()
            val songsJson = jsonConverter.serializeSongs(songs)
            serverRepo.postContentSync(songsJson)
        } else {
            serverRepo.fetchCurrentUser()
        }
    }
}
