/*
 * Drives a staged content update. onRelease may first refresh the server info, and checkForUpdate
 * then compares the stored id with the server's. A chain of callbacks then downloads the server
 * database, downloads and unzips a dictionary archive, swaps the local files and rebuilds cached
 * song id lists. Each stage subscribes to an Rx stream held in the shared CompositeDisposable and
 * starts the next stage when its progress reaches 100, while the temporary File fields set by
 * prepareDownloadFiles are read by later stages. Progress is scaled into the bands 0–12, 13–19,
 * 20–32 and 33–100, and stage errors are reported through callback.onFailure.
 */
package app.sync2

import app.blacklist.BlackListSource
import app.blacklist.UserCache
import app.download.DownloadService
import app.events.StateCallbacks
import app.json2.ApiResponseParser
import app.settings.AppSettings
import api.ApiService
import data.db.DatabaseRepository
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import evolution.studio.evoclubuserseries.application.utils.RxUtils
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import java.io.File
import okhttp3.Response as ServerResponse
import reactive.ItemSubscriber
import reactive.Source
import storage.FileManager

class DataUpdater(
    private val forceSkipDownload: Boolean,
    private val jsonConverter: ApiResponseParser,
    private val serverRepo: ApiService,
    private val dbRepo: DatabaseRepository,
    private val preferenceRepo: AppSettings,
    private val fileLoadRepo: DownloadService,
    private val fileManager: FileManager,
    private val userCache: UserCache,
    private val blackListCache: BlackListSource
) : StateCallbacks {

    /**
     * Must be set through setCallback before onRelease or any stage runs, otherwise lateinit
     * access throws.
     */
    private lateinit var callback: StateCallbacks.ActionCallbacks

    /**
     * Temporary download targets, filled by prepareDownloadFiles and deleted by finishProgress or
     * onStop.
     */
    private var serverDbFile: File? = null
    private var indexFile: File? = null
    private var dictionaryZipFile: File? = null

    /**
     * Holds every running download, unzip and id query so that onStart can cancel them together.
     */
    private val disposables = CompositeDisposable()

    fun setCallback(callback: StateCallbacks.ActionCallbacks) {
        this.callback = callback
    }

    /**
     * Ends the flow after deleting the temporary files: it reports 100 only when getPageSize is
     * above 0 and forceSkipDownload is false, and -1 otherwise.
     */
    private fun finishProgress() {
        // clean spare files
        serverDbFile?.let(fileManager::delete)
        indexFile?.let(fileManager::delete)
        dictionaryZipFile?.let(fileManager::delete)

        // report final progress
        var progress = -1
        if (preferenceRepo.getPageSize() > 0 && !forceSkipDownload)
            progress = 100
        callback.onProgress(progress)
    }

    private fun applyDownloadedData() {
        try {
            // These are the live files that the downloads replace; if either is missing, the
            // NullPointerException lands in the catch below and goes to onFailure.
            val dbFile = fileManager.getFile("evoclubuserserires.sqlite")
            val terFile = fileManager.getFile("dictionary.rtb")

            if (dbFile == null || terFile == null)
                throw NullPointerException()

            // The server info supplies the id that becomes the new start index once the files are
            // in place.
            val tmpDbData = userCache.typeFilter ?: throw NullPointerException()

            val tmpFile: File = serverDbFile ?: throw NullPointerException()
            val rtbFile: File = indexFile ?: throw NullPointerException()
            val zipFile: File = dictionaryZipFile ?: throw NullPointerException()

            // The old files are deleted before copying so the copies replace them; the archive has
            // already reported full unzip progress when this runs.
            fileManager.delete(dbFile)
            fileManager.delete(terFile)
            fileManager.delete(zipFile)
            fileManager.copy(tmpFile, dbFile)
            fileManager.copy(rtbFile, terFile)

            // The stored index, the notify flag and the repository cache are updated only after
            // the files are swapped, and the id lists are then rebuilt against the new data.
            preferenceRepo.setStartIndex(tmpDbData.id)
            preferenceRepo.setNotifyEnabled(true)
            dbRepo.clearCache()
            subscribeToSongIds()
        } catch (throwable: Throwable) {
            callback.onFailure(throwable)
        }
    }

    private fun checkForUpdate() {
        val tmpDbData = userCache.typeFilter
        // Without server info there is nothing to compare, so notifications are turned off and the
        // flow cancels.
        if (tmpDbData == null) {
            preferenceRepo.setNotifyEnabled(false)
            callback.onCancel()
            return
        }

        // The value from getPageSize is compared with the server id. For example, 5 against 7
        // starts a download; 7 against 7 sets notify to true and reports 100; 8 against 7 reports
        // 100 with notify set to false.
        val lastId = preferenceRepo.getPageSize()
        val serverId = tmpDbData.id

        preferenceRepo.setNotifyEnabled(lastId == serverId)

        // When forceSkipDownload is true, the download starts whatever the ids are.
        if (forceSkipDownload || lastId < serverId) {
            try {
                prepareDownloadFiles()
            } catch (throwable: Throwable) {
                callback.onFailure(throwable)
            }
        } else {
            // Already up to date, so progress jumps straight to 100 without touching any files.
            callback.onProgress(100)
        }
    }

    private fun subscribeToSongIds() {
        disposables.add(
            fetchSongIds()
                .subscribe(
                    { integer -> onSongIdsLoaded(integer) },
                    { throwable -> onSongIdsError(throwable) }
                )
        )
    }

    private fun onSongIdsError(throwable: Throwable) {
        callback.onFailure(throwable)
    }

    /**
     * For example, an emitted 50 maps to 50*67/100+33 = 66.
     */
    private fun onSongIdsLoaded(integer: Int) {
        callback.onRetry()
        callback.onProgress(toSongIdsProgress(integer))
    }

    private fun downloadDictionaryZip() {
        val zipFile = dictionaryZipFile
        if (zipFile == null) {
            callback.onCancel()
            return
        }

        disposables.add(fileLoadRepo.unzipFile(zipFile).subscribe(
            { integer -> onDictionaryZipProgress(integer) },
            { throwable -> onDictionaryZipError(throwable) }
        ))
    }

    /**
     * Unzip phase: 0–99 maps into 20–32, 100 applies the files, and -1 ends the flow through
     * finishProgress; other values are ignored.
     */
    private fun onDictionaryZipProgress(integer: Int) {
        when (integer) {
            in 0..99 -> {
                callback.onReady()
                callback.onProgress(toServerDbProgress(integer))
            }
            100 -> {
                applyDownloadedData()
            }
            -1 -> {
                finishProgress()
            }
        }
    }

    private fun onDictionaryZipError(throwable: Throwable) {
        callback.onFailure(throwable)
    }

    /**
     * Each missing target aborts with an Exception that checkForUpdate reports through onFailure;
     * because the fields are set one by one, earlier fields may already hold files when a later
     * lookup fails.
     */
    private fun prepareDownloadFiles() {
        var download: File? = fileManager.getFile("evoclubuserserires_server.db")
            ?: throw Exception()
        serverDbFile = download

        download = fileManager.getFile("index.rtb")
            ?: throw Exception()
        indexFile = download

        download = fileManager.getFile("dictionary.zip")
            ?: throw Exception()

        dictionaryZipFile = download

        downloadServerDb()
    }

    private fun downloadServerDb() {
        val tmpDbData = userCache.typeFilter
        val tmpFile = serverDbFile

        if (tmpDbData == null || tmpFile == null) {
            callback.onCancel()
            return
        }

        // A null dbUrl throws here, and because this runs inside checkForUpdate's try, it is
        // reported through onFailure.
        val uri = tmpDbData.dbUrl!!
        disposables.add(fileLoadRepo.downloadFile(tmpFile, uri).subscribe(
            { integer -> onServerDbProgress(integer) },
            { throwable -> onServerDbError(throwable) }
        ))
    }

    /**
     * 0–99 maps to 0–12 (99*13/100 = 12); 100 or more starts the dictionary download; -1 calls
     * onClear; any other negative finishes the flow.
     */
    private fun onServerDbProgress(integer: Int) {
        when (integer) {
            in 0..99 -> {
                callback.onBegin()
                callback.onProgress(toPopularProgress(integer))
            }
            in 100..Int.MAX_VALUE -> {
                downloadDictionary()
            }
            -1 -> {
                callback.onClear()
            }
            else -> {
                finishProgress()
            }
        }
    }

    private fun onServerDbError(throwable: Throwable) {
        callback.onFailure(throwable)
    }


    private fun downloadDictionary() {
        // Without pending changes in the repository, the dictionary steps are skipped and the flow
        // ends here.
        if (!dbRepo.hasPendingChanges()) {
            finishProgress()
            return
        }

        val tmpDbData = userCache.typeFilter
        val tmpFile = dictionaryZipFile

        if (tmpDbData == null || tmpFile == null) {
            callback.onCancel()
            return
        }

        val uri = tmpDbData.zipDictionaryUrl!!
        disposables.add(fileLoadRepo.downloadFile(tmpFile, uri).subscribe(
            { integer -> onDictionaryProgress(integer) },
            { throwable -> onDictionaryError(throwable) }
        ))
    }

    /**
     * 0–99 maps to 13–19 (99*7/100+13 = 19); 100 or more starts the unzip; -1 calls onClear; any
     * other negative finishes the flow.
     */
    private fun onDictionaryProgress(integer: Int) {
        when (integer) {
            in 0..99 -> {
                callback.onComplete()
                callback.onProgress(toDictionaryProgress(integer))
            }
            in 100..Int.MAX_VALUE -> {
                downloadDictionaryZip()
            }
            -1 -> {
                callback.onClear()
            }
            else -> {
                finishProgress()
            }
        }
    }

    private fun onDictionaryError(throwable: Throwable) {
        callback.onFailure(throwable)
    }

    private fun fetchSongIds(): Observable<Int> {
        // The blacklist-filtered id queries run inside Observable.create, and each Int the
        // repository emits is forwarded as progress; an exception thrown here reaches
        // onSongIdsError through Rx.
        val observable = Observable.create<Int> { rxEmitter ->
            object : Source<Int> {
                override fun subscribe(emitter: ItemSubscriber<Int>) {
                    blackListCache.loadBlackList()

                    val blackWords = blackListCache.getSecondaryName()
                    val blackArtists = blackListCache.getPrimaryName()

                    // The last two arguments of the four calls are 0/33, 33/33 and 66/34, which
                    // together span 0 to 100.
                    var data = dbRepo.getSongIds(SortOrder.POPULAR, blackWords, blackArtists, emitter, 0, 33)
                    // Each list is stored as one comma-separated line, for example 3,17,42.
                    var ids = data.joinToString(",")
                    fileManager.writeText("song_id_popular.dat", ids)

                    data = dbRepo.getSongIds(SortOrder.NEW, blackWords, blackArtists, emitter, 33, 33)
                    ids = data.joinToString(",")
                    fileManager.writeText("song_id_new.dat", ids)

                    var paginator = dbRepo.createSongPaginator(blackWords, blackArtists, emitter, 66, 34)
                    // The index map is saved with false for the alphabetical order, and saved
                    // again with true after sortByInitial re-sorts the same paginator.
                    preferenceRepo.setIndexMap(paginator.mapIndex, false)
                    data = paginator.idList
                    ids = data.joinToString(",")
                    fileManager.writeText("song_id_alpha.dat", ids)

                    paginator = paginator.sortByInitial()
                    preferenceRepo.setIndexMap(paginator.mapIndex, true)
                    data = paginator.idList
                    ids = data.joinToString(",")
                    fileManager.writeText("song_id_alpha_rus.dat", ids)
                    // Completing the inner emitter completes the Rx stream; without it,
                    // subscribers never see completion.
                    emitter.onComplete()
                }
            }.subscribe(object : ItemSubscriber<Int> {
                override fun onItem(item: Int) = rxEmitter.onNext(item)
                override fun onComplete() = rxEmitter.onComplete()
            })
        }
        return RxUtils.applySchedulers(observable)
    }

    private fun deleteFile(serverDbFile: File?) {
        // Unlike finishProgress, this deletes with File.delete directly and only logs a failure.
        if (serverDbFile != null && serverDbFile.exists() && !serverDbFile.delete()) {
            LogUtils.logError(serverDbFile.name + " wan not deleted")
        }
    }

    private fun onUserUpdateLoaded(response: ServerResponse) {
        handleUserResponse(response)
    }

    private fun onUserUpdateError(throwable: Throwable) {
        callback.onFailure(throwable)
    }

    private fun toSongIdsProgress(progress: Int): Int {
        // Song-id band: 0 maps to 33 and 100 maps to 100.
        return progress * (100 - 33) / 100 + 33
    }

    private fun toPopularProgress(progress: Int): Int {
        // Server database band: 0–99 maps to 0–12.
        return progress * 13 / 100
    }

    private fun toDictionaryProgress(progress: Int): Int {
        // Dictionary download band: 0–99 maps to 13–19.
        return progress * (20 - 13) / 100 + 13
    }

    private fun toServerDbProgress(progress: Int): Int {
        // Used by onDictionaryZipProgress: 0–99 maps to 20–32.
        return progress * (33 - 20) / 100 + 20
    }


    private fun handleUserResponse(response: ServerResponse) {
        // use closes the response in every case. A non-200 code or a null parse result keeps any
        // earlier typeFilter, and checkForUpdate runs either way.
        response.use {
            if (response.code == 200) {
                val data = jsonConverter.parseDictionaryInfo(response)
                if (data != null) userCache.typeFilter = data
            }
        }

        checkForUpdate()
    }

    override fun onStart() {
        // Disposing cancels all running stages, and a disposed CompositeDisposable also disposes
        // anything added afterwards at once.
        disposables.dispose()
    }

    override fun onStop() {
        // Removes any temporary downloads left behind.
        deleteFile(serverDbFile)
        deleteFile(indexFile)
        deleteFile(dictionaryZipFile)
    }

    override fun onRelease() {
        // Entry point: with forceSkipDownload, the server info is fetched first and checked in
        // handleUserResponse; otherwise the cached info is checked directly.
        if (forceSkipDownload)
            disposables.add(serverRepo.fetchMedia().subscribe(
                { response -> onUserUpdateLoaded(response!!) },
                { throwable -> onUserUpdateError(throwable) }
            ))
        else checkForUpdate()
    }
}
