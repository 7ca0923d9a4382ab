/*
 * Downloads a URL into a local file over HttpURLConnection and unpacks zip archives, exposing both
 * as Observables of progress values with schedulers applied by RxUtils. A download runs inside the
 * subscribe callback. downloadWithRetry calls downloadToFile, and on failure it emits -1, waits
 * for the device to be online and the API session to be logged in, and then retries recursively.
 * Percentages rise from 1 to 99 while bytes arrive, and 100 follows once the stream is exhausted.
 */
package app.download

import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import api.ApiService
import device.DeviceRepository
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import evolution.studio.evoclubuserseries.application.utils.RxUtils
import storage.FileManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Service for downloading and unzipping files
 */
class FileDownloader(private val deviceRepo: DeviceRepository,
                     private val fileManager: FileManager,
                     private val serverRepo: ApiService): DownloadService {

    /**
     * Download file with progress
     */
    override fun downloadFile(file: File, url: String): Observable<Int> {
        // Nothing runs until subscription; the IOException thrown inside subscribe is delivered to
        // the subscriber as onError by Observable.create.
        return RxUtils.applySchedulers(Observable.create(object : ObservableOnSubscribe<Int> {
            override fun subscribe(observable: ObservableEmitter<Int>) {
                if (downloadWithRetry(observable, file, url, 0)) {
                    observable.onComplete()
                } else {
                    throw IOException("Error internet connection")
                }
            }

        }))
    }

    override fun unzipFile(zipFile: File): Observable<Int> {
        // The emitter is handed to fileManager.unzip directly; afterwards 100 signals success and
        // -1 failure, and the stream completes normally either way.
        return RxUtils.applySchedulers(Observable.create<Int> { observable ->
            val unzipSuccess = fileManager.unzip(observable, zipFile)
            observable.onNext(if (unzipSuccess) 100 else -1)
            observable.onComplete()
        })
    }

    /**
     * attemptNumber counts earlier attempts, and the first call passes 0. With MAX_ATTEMPT_COUNT
     * at 20, calls with 0 through 19 each try once, and the call with 20 returns false at once, so
     * at most 20 downloads are tried.
     */
    private fun downloadWithRetry(observable: Emitter<Int>, file: File, url: String, attemptNumber: Int): Boolean {
        val nextAttemptNumber = attemptNumber + 1
        when {
            nextAttemptNumber > Companion.MAX_ATTEMPT_COUNT -> return false
            // A leftover file is deleted before each attempt; a failed delete is only logged, and
            // FileOutputStream truncates the file anyway.
            file.exists() -> if (!file.delete()) LogUtils.logError("${file.name} was not deleted")
        }
        if (!downloadToFile(observable, file, url)) {
            // -1 tells subscribers that this attempt failed; the stream stays open while
            // reconnection is awaited.
            observable.onNext(-1)
            val startTime = System.currentTimeMillis()
            // poll the connection state until it is restored or the timeout runs out
            do {
                val isConnected = deviceRepo.isOnline() && serverRepo.isLoggedIn()
                // Once 15000 ms pass without both checks succeeding, the whole download gives up
                // with false. The loop has no sleep, so it re-checks continuously.
                if (System.currentTimeMillis() - startTime > Companion.RECOONECT_TIMEOUT) {
                    return false
                }
            } while (!isConnected)
            // Each retry adds one level of recursion, bounded by MAX_ATTEMPT_COUNT.
            return downloadWithRetry(observable, file, url, nextAttemptNumber)
        }
        return true
    }

    /**
     * Returns true only when the server answers 200 and the whole body is written. Any exception
     * is logged and becomes false. A null emitter simply suppresses progress.
     */
    private fun downloadToFile(observable: Emitter<Int>?, file: File, fileURL: String): Boolean {
        var output: OutputStream? = null
        var connection: HttpURLConnection? = null
        var input: InputStream? = null
        try {
            val url = URL(fileURL)
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = Companion.CONNECTION_TIMEOUT
            connection.readTimeout = Companion.CONNECTION_TIMEOUT
            connection.connect()
            // expect HTTP 200 OK
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                return false
            }

            var progress = 0
            // contentLength is -1 when the server sends no length, which disables the percentage
            // updates below.
            val fileLength = connection.contentLength

            // download the file
            input = connection.inputStream
            output = FileOutputStream(file)

            var total: Long = 0
            val data = ByteArray(DOWNLOAD_BUFFER_SIZE)

            // pass progress to observer
            fun onProgress() {
                // Emits only when the percentage has risen by at least one and is still below 100.
                // For a 10000-byte file, after the first 2048 bytes, 100*2048/10000 = 20, so 20 is
                // emitted; 100 is left to the end-of-stream branch.
                if (fileLength > 0) {
                    val fullProgress = (100 * total / fileLength).toInt()
                    if (progress + 1 <= fullProgress && fullProgress < 100) {
                        progress = fullProgress
                        observable?.onNext(progress)
                    }
                }
            }

            while (true) {
                // read returns -1 at end of stream, which takeIf maps to null to end the loop.
                val count = input.read(data).takeIf { it != -1 }
                if (count == null) {
                    // 100 is emitted once per successful read-through, even when the length was
                    // unknown.
                    observable?.onNext(100)
                    break
                }
                total += count.toLong()
                onProgress()
                output.write(data, 0, count)
            }
            return true
        } catch (e: Throwable) {
            LogUtils.logThrowable(e)
        } finally {
            // Both closes share one try, so an exception from output.close skips input.close and
            // is only logged; disconnect still runs.
            try {
                output?.close()
                input?.close()
            } catch (ignored: Throwable) {
                LogUtils.logThrowable(ignored)
            }
            connection?.disconnect()
        }
        // Reached only after a caught exception, once the finally block has released the streams
        // and connection.
        return false
    }

    companion object {
        /**
         * 15000 ms limits both connecting and each read.
         */
        private const val CONNECTION_TIMEOUT = 15000
        private const val DOWNLOAD_BUFFER_SIZE = 2048

        private const val MAX_ATTEMPT_COUNT = 20
        /**
         * Milliseconds to wait for the device and server to become ready between attempts.
         */
        private const val RECOONECT_TIMEOUT: Long = 15000
    }
}
