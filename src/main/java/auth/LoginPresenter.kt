package auth

import android.app.Activity
import api.ApiService
import app.crypto.TextCipher
import app.json2.ApiResponseParser
import app.login2.LoginManager
import app.presentation.UpdateCheckContract
import app.selection.AuthToken
import app.settings.AppSettings
import app.tasks.Task
import app.tasks.TaskHost
import com.facebook.AccessToken
import com.facebook.login.LoginResult
import device.DeviceRepository
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import okhttp3.Response

/**
 * Signs in by e-mail and password (/api/login_check), by a Facebook token (/api/fb_login) or by
 * another provider's token (/api/vk_login). A 200 reply's token is stored with what signs in again
 * at the next start, the profile is fetched and saved, and the update check then reports to the
 * delegator's callback. Any other reply goes to the listeners as its message code, a failed
 * request as its throwable.
 */
class LoginPresenter(private val delegator: UpdateCheckContract,
                     private val jsonConverter: ApiResponseParser,
                     private val preferences: AppSettings,
                     private val cipher: TextCipher,
                     private val deviceRepo: DeviceRepository,
                     private val serverRepo: ApiService) : LoginManager {

    private val listeners = mutableListOf<LoginManager.LoginListener>()

    /**
     * Holds the profile fetch and update check that follow a login started through a Task.
     */
    private val followUps = CompositeDisposable()

    override fun addListener(listener: LoginManager.LoginListener) {
        listeners.add(listener)
    }

    override fun isLoggedIn(): Boolean = AccessToken.getCurrentAccessToken() != null

    override fun loginWithReadPermissions(activity: Activity): Task {
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, PERMISSIONS)
        return Disposables.empty()
    }

    override fun login(activity: Activity): Task {
        com.facebook.login.LoginManager.getInstance().logIn(activity, PERMISSIONS)
        return Disposables.empty()
    }

    override fun loginWithPermissions(permissions: LoginResult): Task =
        facebookLogin(permissions.accessToken.token, followUps)

    override fun loginWithRequest(authToken: AuthToken): Task =
        request(serverRepo.resetPasswordWithToken(authToken.token, authToken.email), followUps) {
            preferences.sessionKey = authToken.token
        }

    override fun deliverResult(resultCode: TaskHost, requestCode: String) {
        resultCode.add(facebookLogin(requestCode, resultCode))
    }

    override fun deliverResultWithId(resultCode: TaskHost, toastMessage: String, requestCode: String) {
        resultCode.add(request(serverRepo.login(toastMessage, requestCode), resultCode) {
            // Read back by the splash screen's re-login as the stored e-mail and password.
            preferences.streamUrl = cipher.encrypt(toastMessage)
            preferences.userName = cipher.encrypt(requestCode)
        })
    }

    private fun facebookLogin(token: String, host: TaskHost): Task =
        request(serverRepo.confirmToken(token), host) {
            preferences.sortOrder = token
        }

    private fun request(call: Observable<Response?>, host: TaskHost, store: () -> Unit): Task =
        call.subscribe({ response ->
            if (response?.code == 200) {
                onLoggedIn(response, host, store)
            } else {
                val code = response?.let { jsonConverter.getMessageCode(it) } ?: -3
                listeners.forEach { it.onErrorCode(code) }
            }
        }, { error ->
            listeners.forEach { it.onError2(error) }
        })

    private fun onLoggedIn(response: Response, host: TaskHost, store: () -> Unit) {
        val token = jsonConverter.parseToken(response)
        if (token == null) {
            listeners.forEach { it.onErrorCode(-3) }
            return
        }
        preferences.deviceId = token
        store()
        host.add(serverRepo.refresh().subscribe({ profile ->
            profile?.let { preferences.setPlaylist(jsonConverter.parseUserProfile(it)) }
            delegator.requestUpdate(host)
        }, { error ->
            listeners.forEach { it.onError2(error) }
        }))
    }

    private companion object {
        val PERMISSIONS = listOf("email", "public_profile")
    }
}
