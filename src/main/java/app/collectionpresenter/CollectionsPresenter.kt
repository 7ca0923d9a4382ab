/*
 * Loads playlist collections from the server and keeps a disk copy in collections.txt for reuse.
 * start picks the path: with no stored eTag it fetches the full list, otherwise it sends a
 * conditional request. A 304 answer is served from the cached file, and a full fetch follows when
 * the cache cannot be read; any other answer or error also triggers a full fetch. A 200 full-list
 * answer is converted, written to disk in the background and delivered through
 * callback.onSongsUpdated, while other codes or errors end in callback.onRefresh.
 */
package app.collectionpresenter

import api.ApiService
import storage.FileManager
import app.json2.ApiResponseParser
import app.presenter.contract.CollectionsContract
import okhttp3.Response as ServerResponse
import app.settings.AppSettings
import app.song.Playlist
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import evolution.studio.evoclubuserseries.application.utils.eTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.SongListListener
import org.json.JSONException
import presenter.BasePresenter

class CollectionsPresenter(
    private val callback: SongListListener,
    private val jsonConverter: ApiResponseParser,
    private val preferenceRepo: AppSettings,
    private val fileManager: FileManager,
    private val serverRepo: ApiService,
) : BasePresenter(), CollectionsContract{


    private val scope by lazy { CoroutineScope(Dispatchers.Main) }


    private fun onUpdateCheckResponse(response: ServerResponse) {
        // The body is closed first, since only the status code is needed here.
        response.close()
        if (response.code == 304) {
            scope.launch {
                // A null cache result from a missing or unparsable file falls back to a full
                // download.
                getListFromCache()?.let { callback.onSongsUpdated(it) } ?: fetchCollections()
            }
        } else {
            fetchCollections()
        }
    }

    private fun onUpdateCheckError(e: Throwable?) {
        LogUtils.logThrowable(e)
        fetchCollections()
    }

    @Throws(JSONException::class)
    private fun onListResponse(response: ServerResponse) {
        preferenceRepo.setHostUrl(response.eTag)
        // Only 200 is parsed; any other status closes the body and reports an error through
        // handleError.
        if (response.code == 200) parseResponse(response) else handleError(null).also { response.close() }
    }

    private fun onListError(e: Throwable?) {
        handleError(e)
    }


    override fun start() {
        val eTag = preferenceRepo.getStoredETag()
        if (eTag == null) {
            fetchCollections()
        } else {
            checkUpdates(eTag)
        }
    }

    override fun fetchCollections() {
        disposables.add(
            serverRepo.fetchAllItems().subscribe(
            { response -> onListResponse(response!!) },
            { e -> onListError(e) }
        ))
    }

    fun checkUpdates(eTag: String) {
        disposables.add(serverRepo.fetchIfModified(eTag).subscribe(
            { response -> onUpdateCheckResponse(response!!) },
            { e -> onUpdateCheckError(e) }
        ))
    }

    /**
     * Any exception while reading or parsing is logged and turned into null, which the 304 path
     * treats as a cache miss.
     */
    suspend fun getListFromCache(): List<Playlist>? {
        return try {
            val data = withContext(Dispatchers.IO) {
                fileManager.readFile("collections.txt")
            }
            jsonConverter.parseCollections(data)
        } catch (e: Throwable) {
            logError(e)
            null
        }
    }

    fun handleError(e: Throwable?) {
        LogUtils.logThrowable(e)
        callback.onRefresh()
    }

    @Throws(JSONException::class)
    fun parseResponse(response: ServerResponse) {
        // A null conversion ends here with handleError, so nothing is cached or delivered.
        val result = jsonConverter.buildCollectionsJson(response) ?: return handleError(null)

        // The write is launched but not awaited, so the parsing and callback below run while the
        // file may still be being written.
        scope.launch {
            // move writing to disk on a background thread (Dispatcher.IO)
            withContext(Dispatchers.IO) {
                fileManager.writeText(
                    "collections.txt",
                    result
                )
            }
        }

        val collection = jsonConverter.parseCollections(result)
        callback.onSongsUpdated(collection)
    }
}
