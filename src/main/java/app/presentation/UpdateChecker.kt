package app.presentation

import api.ApiService
import app.blacklist.UserCache
import app.json2.ApiResponseParser
import app.settings.AppSettings
import app.song.RemoteDatabase
import app.storage.FileManager
import de.a_2
import evolution.studio.evoclubuserseries.application.utils.GlideUtils
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import mf.b0_2

class UpdateChecker(
    private val jsonConverter: ApiResponseParser,
    private val userCache: UserCache,
    private val preferenceRepo: AppSettings,
    private val fileManager: FileManager,
    private val serverRepo: ApiService,
) : UpdateCheckContract {
    /**
     * lateinit: setCallback must run before requestUpdate, or the first result or error throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var callback: UpdateCheckContract.UpdateCallback

    override fun requestUpdate(disposables: a_2) {
        val disposable = serverRepo.fetchMedia()
            .j(
                { serverResponse ->
                    this.handleUpdateResponse(disposables, serverResponse)
                },
                { t ->
                    callback.onError(t)
                })
        disposables.c(disposable)
    }

    override fun setCallback(callback: UpdateCheckContract.UpdateCallback) {
        this.callback = callback
    }

    override fun isBlackListed(): Boolean {
        return preferenceRepo.isLoggedIn
    }

    private fun fetchServerInfo(disposables: a_2, server: RemoteDatabase, blacklistUrl: String) {
        val disposable = serverRepo.fetchIfChanged(blacklistUrl)
            .j({ serverResponse ->
                if (serverResponse.i() == 304) {
                    // Keep current black list
                    checkVersion(server)
                } else {
                    // Save black list
                    fetchBlackList(disposables, server)
                }
            }, { t ->
                LogUtils.logThrowable(t)
                // A failed freshness check falls back to downloading the list rather than
                // reporting an error.
                fetchBlackList(disposables, server)
            })
        disposables.c(disposable)
    }

    private fun fetchBlackList(disposables: a_2, server: RemoteDatabase) {
        val disposable = serverRepo.fetchHome()
            .j({ serverResponse ->
                preferenceRepo.userId = GlideUtils.getETag(serverResponse)
                // Only a 200 replaces black_list.txt; other statuses keep the old file and still
                // go on to the version check.
                if (serverResponse.i() == 200) {
                    val data = jsonConverter.getBodyString(serverResponse)
                    val blackListFile = fileManager.getFile("black_list.txt")
                    if (blackListFile != null) {
                        fileManager.deleteFile(blackListFile)
                    }
                    fileManager.writeFile("black_list.txt", data)
                }
                checkVersion(server)
            }, { t ->
                callback.onError(t)
            })
        disposables.c(disposable)
    }

    /**
     * Stored 4 against server 5 reports outdated; equal values set isNotifyEnabled; stored 6
     * clears both.
     */
    private fun checkVersion(server: RemoteDatabase) {
        val currentVersion = preferenceRepo.pageSize
        val isOutdated = currentVersion < server.id
        val isLatest = currentVersion == server.id
        preferenceRepo.isNotifyEnabled = isLatest
        // Receives the outdated flag, true only when the stored value is below server.id.
        callback.onResult(isOutdated)
    }

    private fun handleUpdateResponse(disposables: a_2, serverResponse: b0_2) {
        when (serverResponse.i()) {
            200 -> {
                val server: RemoteDatabase? = jsonConverter.parseDictionaryInfo(serverResponse)
                // A 200 whose body fails to parse is reported as an error, and no further requests
                // run.
                if (server == null) {
                    callback.onError(Throwable("Parse server info error"))
                    return
                }
                userCache.setMode(server)
                val blacklistUrl = preferenceRepo.country
                // With a stored URL the list is fetched only if it changed; without one it is
                // always downloaded.
                if (blacklistUrl != null) {
                    fetchServerInfo(disposables, server, blacklistUrl)
                } else {
                    fetchBlackList(disposables, server)
                }
            }
            else -> {
                // Any status other than 200 counts as not outdated, with no error raised.
                callback.onResult(false)
            }
        }
    }
}
