/*
 * Startup login flow. hideStatus is the entry point: it enables ads for non-premium users, fetches
 * collections in the background when online, then picks the session path in checkSession. A 200
 * login response yields a token, then a profile refresh, then saveProfile, which either asks the
 * delegate for an update check (the answer comes back through onResult) or syncs favourites. Most
 * failures end in showFallback, which syncs, ends loading or logs out depending on whether
 * deviceId is stored.
 */
package presenter

import app.session.SessionProvider
import app.sync.UserSyncAction
import app.crypto.TextCipher
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import device.DeviceRepository
import app.settings.AppSettings
import api.ApiService
import okhttp3.Response as ServerResponse
import app.callbacks2.SongCallbacks
import app.json2.ApiResponseParser
import app.presentation.UpdateCheckContract
import app.presenter.view2.StatusView
import storage.FileManager
import app.logout.LogoutAction

class LoginPresenter(
    private val view: SongCallbacks,
    private val delegate: UpdateCheckContract,
    private val profileUseCase: SessionProvider,
    private val logoutUseCase: LogoutAction,
    private val syncFavoriteUseCase: UserSyncAction,
    private val jsonConverter: ApiResponseParser,
    private val preferences: AppSettings,
    private val cipher: TextCipher,
    private val fileManager: FileManager,
    private val deviceRepo: DeviceRepository,
    private val serverRepo: ApiService,
) : BasePresenter(), StatusView, UpdateCheckContract.UpdateCallback {
    private fun loadUserProfile() {
        disposables.add(
            serverRepo.refresh()
                .subscribe({ saveProfile(it!!) }) {
                    handleError(it)
                }
        )
    }

    private fun checkSession() {
        // An empty deviceId means there is no stored session: on first launch the view gets
        // onRetry, otherwise onLoadStarted.
        if (preferences.deviceId.isEmpty()) {
            if (preferences.isFirstLaunch) {
                view.onRetry()
            } else {
                view.onLoadStarted()
            }
        } else {
            loginWithStoredCredentials()
        }
    }


    private fun loginWithStoredCredentials() {
        val online = deviceRepo.isOnline()
        if (online) {
            // The first non-empty value wins: sortOrder uses confirmToken, then sessionKey uses
            // resetPasswordWithToken with hostUrl, and otherwise the app logs in with the
            // decrypted streamUrl and userName. With both sortOrder and sessionKey set, only
            // confirmToken runs.
            val request = when {
                preferences.sortOrder.isNotEmpty() ->
                    serverRepo.confirmToken(preferences.sortOrder)
                preferences.sessionKey.isNotEmpty() ->
                    serverRepo.resetPasswordWithToken(preferences.sessionKey, preferences.hostUrl)
                else ->
                    serverRepo.login(
                        cipher.decrypt(preferences.streamUrl),
                        cipher.decrypt(preferences.userName)
                    )
            }
            disposables.add(
                request.subscribe({ handleLoginResponse(it!!) }) { handleError(it) }
            )
        } else {
            showFallback(false)
        }
    }

    private fun saveCollections(response: ServerResponse) {
        // A non-200 response is closed and nothing is written.
        if (response.code != 200) return response.close()
        val json = jsonConverter.buildCollectionsJson(response)
        fileManager.writeText(filename = "collections.txt", content = json)
    }

    private fun handleLoginError(response: ServerResponse) {
        var code = 0
        try {
            // If the body cannot be parsed, the flow falls back with a sync and returns.
            code = jsonConverter.getMessageCode(response)
        } catch (t: Throwable) {
            LogUtils.logThrowable(t)
            showFallback(true)
            return
        }
        // Only codes 166, 190 and 205 show the social-login error and log out; any other code
        // falls back with a sync.
        if (code == 166 || code == 190 || code == 205) {
            view.setCount(R.string.error_social_login)
            view.onLoadStarted()
            logoutUseCase()
        } else showFallback(true)
    }

    private fun onUnauthorized() {
        view.onLoadStarted()
    }

    private fun handleTokenResponse(response: ServerResponse) {
        val newToken = jsonConverter.parseToken(response)
        // A missing token falls back with a sync; a token is stored as deviceName before the
        // profile is loaded.
        if (newToken != null) {
            preferences.deviceName = newToken
            loadUserProfile()
        } else showFallback(true)
    }

    private fun handleLoginResponse(response: ServerResponse) {
        // The 200 and 406 branches pass the response on to code that reads its body; every other
        // branch closes it here.
        when (response.code) {
            200 -> handleTokenResponse(response)
            401 -> onUnauthorized().also { response.close() }
            404 -> showNotFoundError().also { response.close() }
            406 -> handleLoginError(response)
            else -> showFallback(true).also { response.close() }
        }
    }

    private fun showNotFoundError() {
        view.setCount(R.string.error_server_404)
        view.onLoadStarted()
    }

    private fun showFallback(shouldSync: Boolean) {
        // With a stored deviceId, shouldSync chooses between syncing and ending loading with the
        // blacklist flag; without one, the user is sent to login and logged out.
        if (preferences.deviceId.isNotEmpty()) {
            if (shouldSync) syncFavorites() else {
                view.setLoading(delegate.isBlackListed())
            }
        } else {
            view.onLoadStarted()
            logoutUseCase()
        }
    }

    private fun onSyncError(it: Throwable) {
        handleError(it)
        view.setLoading(delegate.isBlackListed())
    }

    private fun saveProfile(response: ServerResponse) {
        val profile = jsonConverter.parseUserProfile(response)
        val userProfile = profileUseCase()
        // Only url and name are copied from the server profile onto the session profile before it
        // is saved.
        userProfile.url = profile.url
        userProfile.name = profile.name
        preferences.setPlaylist(userProfile)
        if (deviceRepo.isOnline()) {
            delegate.requestUpdate(disposables)
        } else {
            syncFavorites()
        }
    }

    private fun handleError(throwable: Throwable) {
        logError(throwable)
        showFallback(false)
    }

    private fun syncFavorites() {
        disposables.add(
            syncFavoriteUseCase.invoke()
                .subscribe({
                    // Success and failure (through onSyncError) both end with setLoading.
                    view.setLoading(delegate.isBlackListed())
                }) { onSyncError(it) }
        )
    }

    /**
     * If the stored appLanguage is empty, the view's query is saved as the token and stays in
     * the view. Example: "" with query "x" gives token "x". Otherwise the stored value replaces
     * the query.
     */
    override fun showStatus() {
        val language = preferences.appLanguage
        val query = view.getQuery().orEmpty()
        if (language.isEmpty()) {
            preferences.token = query
        }
        view.setQuery(language.ifEmpty { query })
    }

    override fun onError(it: Throwable) {
        logError(it)
    }

    override fun hideStatus() {
        // Only non-premium users have ads switched on; premium settings are left as they are.
        if (!preferences.isPremium()) preferences.setShowAds(true)
        val online = deviceRepo.isOnline()
        if (online) {
            // The collections fetch is not awaited: checkSession runs at once, and fetch errors
            // are only logged.
            disposables.add(
                serverRepo.fetchAllItems().subscribe({ saveCollections(it!!) }, { logError(it) })
            )
        }
        checkSession()
    }

    override fun onResult(updateCheck: Boolean) {
        // When the update check answers false, favourites are synced and loading then ends.
        if (updateCheck) view.onLoadFinished() else syncFavorites()
    }
}
