/*
 * Drives a profile screen around one UserProfile that it takes from the session at construction,
 * changing its name and url as server calls and local actions complete. The overridden ContentView
 * methods start the work, usually by checking connectivity and setting the view to refreshing, and
 * then subscribe to an ApiService call. The success and failure handlers of that call stop
 * refreshing, adjust the shared profile and settings, and report either a string resource or the
 * updated data to the FeedView. Every subscription is added to the inherited disposables.
 */
package app.profile.presenter

import android.graphics.Bitmap
import device.DeviceRepository
import app.feed.view.FeedView
import storage.FileManager
import app.json2.ApiResponseParser
import app.logout.LogoutAction
import okhttp3.Response as ServerResponse
import app.session.SessionProvider
import app.settings.AppSettings
import app.song.UserProfile
import app.view.ContentView
import api.ApiService
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import presenter.BasePresenter
import java.io.File

class ProfilePresenter(
    private val callback: FeedView,
    getUserProfileUseCase: SessionProvider,
    private val logoutUseCase: LogoutAction,
    private val jsonConverter: ApiResponseParser,
    private val preferenceRepo: AppSettings,
    private val deviceRepo: DeviceRepository,
    private val fileManager: FileManager,
    private val serverRepo: ApiService,
) : BasePresenter(), ContentView {

    /**
     * This is read only once. Every handler changes this same instance, so view calls such as
     * showTitle(userProfile.url) show the latest change.
     */
    private val userProfile: UserProfile = getUserProfileUseCase.invoke()

    private fun launchCamera() {
        // Every failure ends in the same logged error and storage message, including the case
        // where createPhotoFile returns null, which is turned into a thrown exception.
        try {
            val photo = fileManager.createPhotoFile() ?: throw NullPointerException()
            val photoUri = fileManager.getUriForFile(photo)
            callback.openLink(photoUri, photo.absolutePath)
        } catch (ex: Throwable) {
            LogUtils.logThrowable(ex)
            callback.showCount(R.string.main_error_sd_card)
        }
    }

    private fun handleDeleteFailure(throwable: Throwable) {
        callback.setRefreshing(false)
        callback.showCount(R.string.error_server)
        callback.showTitle(userProfile.url)
        logError(throwable)
    }

    /**
     * The response is closed before its status is read, since only the code is used. On 200 the
     * stored player name and the profile url are cleared; otherwise the earlier url is shown again
     * after hideLoading blanked it.
     */
    private fun handleDeleteResponse(response: ServerResponse) {
        response.close()
        callback.setRefreshing(false)
        if (response.code == 200) {
            preferenceRepo.playerName = ""
            userProfile.url = null

        } else {
            callback.showTitle(userProfile.url)
        }
        callback.showEmpty()
    }

    /**
     * Undoes the early rename from showDetails by putting the old name back in both the model and
     * the view before showing the message.
     */
    private fun showNameFailure(name: String, resId: Int) {
        callback.setRefreshing(false)
        userProfile.name = name
        callback.showMessage(name)
        callback.showCount(resId)
    }

    private fun handleRenameResponse(response: ServerResponse, oldName: String, newName: String) {
        callback.setRefreshing(false)
        // A 200 saves the new name. A 406 whose name error is 101 shows the registration name
        // message. Any other result reverts to oldName with the server error; for example, a 406
        // with error 55 ends as the server error.
        when (response.code) {
            200 -> {
                preferenceRepo.setDataPath(newName)
            }

            406 -> {
                if (jsonConverter.getNameError(response) == 101) {
                    showNameFailure(oldName, R.string.first_run_registration_name_small)
                } else {
                    showNameFailure(oldName, R.string.error_server)
                }
            }

            else -> {
                showNameFailure(oldName, R.string.error_server)
            }
        }
        callback.showEmpty()
    }

    private fun handleRequestFailure(throwable: Throwable) {
        callback.setRefreshing(false)
        logError(throwable)
        callback.showCount(R.string.error_server)
        callback.showTitle(userProfile.url)
    }

    private fun loadProfile() {
        disposables.add(
            serverRepo.refresh().subscribe(
                { response -> onProfileLoaded(response!!) },
                { throwable -> onProfileLoadFailed(throwable) }
            )
        )
    }

    private fun onProfileLoaded(response: ServerResponse) {
        saveProfile(response)
    }

    private fun onProfileLoadFailed(throwable: Throwable) {
        handleRequestFailure(throwable)
    }

    private fun handleLogoutFailure(throwable: Throwable) {
        logError(throwable)
        callback.setRefreshing(false)
        callback.showCount(R.string.error_server)
    }

    private fun handleLogoutResponse(response: ServerResponse) {
        response.close()
        callback.setRefreshing(false)
        if (response.code == 200) {
            logoutUseCase.invoke()
            callback.showProgress()
        } else {
            callback.showCount(R.string.error_server)
        }
    }

    /**
     * Only url and name are copied from the parsed response into the shared profile before it is
     * persisted, so any other fields keep their local values.
     */
    private fun saveProfile(response: ServerResponse) {
        val profile = jsonConverter.parseUserProfile(response)
        userProfile.url = profile.url
        userProfile.name = profile.name
        preferenceRepo.setPlaylist(userProfile)
        callback.setRefreshing(false)
        callback.showEmpty()
    }

    private fun onRenameResponse(oldName: String, newName: String, response: ServerResponse) {
        handleRenameResponse(response, oldName, newName)
    }

    private fun onRenameFailed(oldName: String, throwable: Throwable) {
        logError(throwable)
        showNameFailure(oldName, R.string.error_server)
    }

    private fun onDeleteResponse(response: ServerResponse) {
        handleDeleteResponse(response)
    }

    private fun onDeleteFailure(throwable: Throwable) {
        handleDeleteFailure(throwable)
    }

    /**
     * A successful upload does not use its response. The profile is fetched again, so the url from
     * the server replaces any path that saveBitmap set.
     */
    private fun onUploadSucceeded(response: ServerResponse) {
        loadProfile()
    }

    private fun onUploadFailed(throwable: Throwable) {
        handleRequestFailure(throwable)
    }

    private fun onLogoutResponse(response: ServerResponse) {
        handleLogoutResponse(response)
    }

    private fun onLogoutFailed(throwable: Throwable) {
        handleLogoutFailure(throwable)
    }

    /**
     * Blanks the title and calls fetchFavorites. The delete handlers then either clear the url or
     * show it again.
     */
    override fun hideLoading() {
        callback.showTitle(null)
        callback.setRefreshing(true)
        disposables.add(
            serverRepo.fetchFavorites().subscribe(
                { response -> onDeleteResponse(response!!) },
                { throwable -> onDeleteFailure(throwable) }
            )
        )
    }

    override fun showError(url: String) {
        // An empty path, which is what saveBitmap returns for a null bitmap, starts no upload and
        // leaves refreshing unchanged.
        if (url.isNotEmpty()) {
            val sourceFile = File(url)
            callback.setRefreshing(true)
            disposables.add(
                serverRepo.uploadFile(sourceFile).subscribe(
                    { response -> onUploadSucceeded(response!!) },
                    { throwable -> onUploadFailed(throwable) }
                )
            )
        }
    }

    override fun showEmpty() {
        if (deviceRepo.isOnline()) {
            callback.showError(userProfile.name)
        } else {
            callback.showCount(R.string.error_server)
        }
    }

    /**
     * The new name is applied to the model and the view before the request is sent, so every
     * failure path must call showNameFailure with oldName to undo it. An empty name changes
     * nothing.
     */
    override fun showDetails(oldName: String, newName: String) {
        if (newName.isEmpty()) {
            callback.showCount(R.string.first_run_registration_name_small)
        } else {
            userProfile.name = newName
            callback.showMessage(newName)
            if (deviceRepo.isOnline()) {
                callback.setRefreshing(true)
                disposables.add(
                    serverRepo.searchByName(newName).subscribe(
                        { response -> onRenameResponse(oldName, newName, response!!) },
                        { throwable -> onRenameFailed(oldName, throwable) }
                    )
                )
            } else {
                showNameFailure(oldName, R.string.error_server)
            }
        }
    }

    /**
     * Sends the stored device id, and only a 200 response runs the logout action. onBackPressed,
     * by contrast, runs the logout action without any request.
     */
    override fun onRetry() {
        callback.setRefreshing(true)
        val deviceId = preferenceRepo.deviceId
        disposables.add(
            serverRepo.verifyToken(deviceId).subscribe(
                { response -> onLogoutResponse(response!!) },
                { throwable -> onLogoutFailed(throwable) }
            )
        )
    }

    override fun showContent() {
        callback.showItem(userProfile)
        // The flag is true when the profile url is null or empty.
        callback.setVisible(userProfile.url.isNullOrEmpty())
    }

    /**
     * When active and online this hides progress, and when active and offline it shows the server
     * error; when inactive it moves to position 1. setRefreshing follows the same pattern with the
     * camera and position 0.
     */
    override fun setLoading(isActive: Boolean) {
        if (isActive) {
            if (deviceRepo.isOnline()) {
                callback.hideProgress()
            } else {
                callback.showCount(R.string.error_server)
            }
        } else {
            callback.showPosition(1)
        }
    }

    override fun setRefreshing(isActive: Boolean) {
        if (isActive) {
            if (deviceRepo.isOnline()) {
                launchCamera()
            } else {
                callback.showCount(R.string.error_server)
            }
        } else {
            callback.showPosition(0)
        }
    }

    override fun clearContent() {
        if (deviceRepo.isOnline()) {
            callback.setEnabled(userProfile.url.isNullOrEmpty())
        } else {
            callback.showCount(R.string.error_server)
        }
    }

    /**
     * Writes the bitmap as avatar.jpg and stores the returned path as the profile url without
     * persisting it. An empty string means there was no bitmap.
     */
    override fun saveBitmap(bitmap: Bitmap?): String {
        if (bitmap == null) return ""
        val savedPath = fileManager.saveImage("avatar.jpg", bitmap)
        userProfile.url = savedPath
        return savedPath
    }

    override fun onBackPressed() {
        logoutUseCase.invoke()
        callback.showProgress()
    }
}
