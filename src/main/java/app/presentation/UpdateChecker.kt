/*
 * Checks for updates through a chain of RxJava requests. The fetchMedia body is parsed into a
 * RemoteDatabase and cached, an optional conditional probe decides whether fetchHome must rewrite
 * black_list.txt, and checkVersion then compares a stored number with the record's id. Results and
 * errors go to the callback, which setCallback must set before requestUpdate because it is
 * lateinit. Every subscription joins the caller's CompositeDisposable.
 */
package app.presentation

import api.ApiService
import app.blacklist.UserCache
import app.json2.ApiResponseParser
import app.settings.AppSettings
import app.song.RemoteDatabase
import storage.FileManager
import io.reactivex.disposables.CompositeDisposable
import evolution.studio.evoclubuserseries.application.utils.eTag
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import okhttp3.Response

class UpdateChecker(
    private val jsonConverter: ApiResponseParser,
    private val userCache: UserCache,
    private val preferenceRepo: AppSettings,
    private val fileManager: FileManager,
    private val serverRepo: ApiService,
) : UpdateCheckContract {
    private lateinit var callback: UpdateCheckContract.UpdateCallback

    override fun requestUpdate(disposables: CompositeDisposable) {
        val disposable = serverRepo.fetchMedia()
            .subscribe(
                { serverResponse ->
                    this.handleUpdateResponse(disposables, serverResponse!!)
                },
                { t ->
                    callback.onError(t)
                })
        // The same composite is passed down, so disposing it cancels whichever step is in flight.
        disposables.add(disposable)
    }

    override fun setCallback(callback: UpdateCheckContract.UpdateCallback) {
        this.callback = callback
    }

    override fun isBlackListed(): Boolean {
        return preferenceRepo.isLoggedIn()
    }

    private fun fetchServerInfo(disposables: CompositeDisposable, server: RemoteDatabase, blacklistUrl: String) {
        val disposable = serverRepo.fetchIfChanged(blacklistUrl)
            .subscribe({ serverResponse ->
                serverResponse!!.close()
                // The response is closed just above because only its status code is needed, and
                // the code stays readable after close.
                if (serverResponse.code == 304) {
                    // Keep current black list
                    checkVersion(server)
                } else {
                    // Save black list
                    fetchBlackList(disposables, server)
                }
            }, { t ->
                LogUtils.logThrowable(t)
                // A failed probe falls back to downloading the list rather than ending the check.
                fetchBlackList(disposables, server)
            })
        disposables.add(disposable)
    }

    private fun fetchBlackList(disposables: CompositeDisposable, server: RemoteDatabase) {
        val disposable = serverRepo.fetchHome()
            .subscribe({ serverResponse ->
                preferenceRepo.userId = serverResponse!!.eTag
                if (serverResponse!!.code == 200) {
                    val data = jsonConverter.getBodyString(serverResponse!!)
                    val blackListFile = fileManager.getFile("black_list.txt")
                    if (blackListFile != null) {
                        fileManager.delete(blackListFile)
                    }
                    fileManager.writeText("black_list.txt", data)
                } else {
                    serverResponse.close()
                }
                // Runs even when the download is not 200, so the check still reports a version
                // result.
                checkVersion(server)
            }, { t ->
                callback.onError(t)
            })
        disposables.add(disposable)
    }

    private fun checkVersion(server: RemoteDatabase) {
        val currentVersion = preferenceRepo.getPageSize()
        // Example: stored 5 and id 7 give onResult(true) with notify off; stored 7 gives
        // onResult(false) with notify on; stored 9 gives false for both.
        val isOutdated = currentVersion < server.id
        val isLatest = currentVersion == server.id
        preferenceRepo.setNotifyEnabled(isLatest)
        callback.onResult(isOutdated)
    }

    private fun handleUpdateResponse(disposables: CompositeDisposable, serverResponse: Response) {
        when (serverResponse.code) {
            200 -> {
                val server: RemoteDatabase? = jsonConverter.parseDictionaryInfo(serverResponse)
                if (server == null) {
                    // A parse failure ends the chain, and no list request follows.
                    callback.onError(Throwable("Parse server info error"))
                    return
                }
                userCache.typeFilter = server
                val blacklistUrl = preferenceRepo.country
                // A null URL skips the fetchIfChanged probe and downloads the list directly.
                if (blacklistUrl != null) {
                    fetchServerInfo(disposables, server, blacklistUrl)
                } else {
                    fetchBlackList(disposables, server)
                }
            }
            else -> {
                // Any non-200 status ends the check with onResult(false), not an error.
                serverResponse.close()
                callback.onResult(false)
            }
        }
    }
}
