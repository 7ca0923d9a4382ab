/*
 * Downloads all collections from the server, caches them as JSON in collections.txt, then finds
 * one collection by uuid and loads its songs from the database. Results go to SongListener. The
 * chain runs downloadCollections, then onCollectionsDownloaded, fetchData, loadCollectionItems and
 * onItemsLoaded. Rx subscriptions are added to the inherited disposables. The coroutine work runs
 * in a lazily created scope on the Main dispatcher.
 */
package app.collectionpresenter

import api.ApiService
import app.contract.CollectionMoreContract
import storage.FileManager
import app.json2.ApiResponseParser
import okhttp3.Response as ServerResponse
import app.song.Playlist
import app.song.Song
import data.db.DatabaseRepository
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow.ItemRow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.SongListener
import presenter.BasePresenter

class CollectionMorePresenter(
    private val callback: SongListener,
    private val jsonConverter: ApiResponseParser,
    private val dbRepo: DatabaseRepository,
    private val fileManager: FileManager,
    private val serverRepo: ApiService
) : BasePresenter(), CollectionMoreContract {

    /**
     * The scope uses Dispatchers.Main, so the code after withContext in fetchData, including the
     * callbacks, runs on the main thread.
     */
    private val scope by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CoroutineScope(Dispatchers.Main) }

    override fun downloadCollections(uuid: String) {
        disposables.add(
            serverRepo.fetchAllItems()
                .subscribe({ response ->
                    onCollectionsDownloaded(uuid, response!!)
                }, { error ->
                    onDownloadError(error)
                })
        )
    }

    private fun onCollectionsDownloaded(uuid: String, response: ServerResponse) {
        // Only status 200 goes on to write the file and look up the collection. Any other status
        // closes the response, and the listener is not told.
        if (response.code == 200) {
            val json = jsonConverter.buildCollectionsJson(response)
            // Each successful download overwrites the file that readCollectionsFile later reads.
            fileManager.writeText("collections.txt", json)
            fetchData(uuid)
        } else {
            response.close()
        }
    }

    private fun onDownloadError(error: Throwable) {
        logError(error)
    }

    fun loadCollectionItems(collectionItem: Playlist) {
        // Songs are looked up by the playlist's codeList ids.
        disposables.add(dbRepo.getSongsByIds(collectionItem.codeList)
            .subscribe({ songs ->
                onItemsLoaded(songs)
            }, { error ->
                onItemsLoadError(error)
            }))
    }

    private fun onItemsLoaded(itemRows: List<Song>) {
        callback.onSongsLoaded(itemRows)
    }

    private fun onItemsLoadError(error: Throwable) {
        logError(error)
    }

    /**
     * fetchData works from the cached file alone, so calling it without a prior download uses
     * whatever collections.txt already holds.
     */
    override fun fetchData(uuid: String) {
        ioScope.launch {
            // Reading and parsing the file runs on the IO dispatcher, off the main thread.
            val collection = withContext(Dispatchers.IO) {
                findCollection(uuid)
            }
            if (collection != null) {
                callback.onSongSelected(collection)
                loadCollectionItems(collection)
            } else {
                // If no collection matches the uuid, the listener is asked to refresh instead.
                callback.onRefresh()
            }
        }
    }

    fun findCollection(uuid: String): Playlist? {
        return jsonConverter.findCollectionByUuid(uuid, readCollectionsFile())
    }

    private fun readCollectionsFile(): String {
        return fileManager.readFile("collections.txt")
    }

    /**
     * JvmName renames the JVM getter to scopeOnMain. It returns the same lazy scope instance.
     */
    @get:JvmName("scopeOnMain")
    private val ioScope: CoroutineScope
        get() = scope
}
