// Stand-in for the Facebook login SDK's com.facebook.login.LoginManager (a sign-in service, not rebuilt here).
package com.facebook.login

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookCallback
import java.util.UUID

/**
 * Logs in without the Facebook pages: the login completes at once, through the registered
 * callback as with the real SDK, with an access token made here for this device's stand-in user.
 * The token names that user ("fb-<id>"), so a backend can take it as the user's identity.
 */
class LoginManager private constructor() {

    private var callbackManager: CallbackManagerImpl? = null
    private var pending: Set<String> = emptySet()
    private var userId = ""

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        val manager = callbackManager as CallbackManagerImpl
        manager.registerCallback(REQUEST_CODE) { resultCode, _ ->
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel()
                return@registerCallback
            }
            val token = AccessToken("fb-$userId", userId, pending)
            AccessToken.setCurrentAccessToken(token)
            callback.onSuccess(LoginResult(token, pending, emptySet()))
        }
        this.callbackManager = manager
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>?) {
        logIn(activity, permissions)
    }

    /**
     * Delivers the result on the main thread, as the login page would on finishing. The user id
     * is kept in the app's preferences, so each login on this device is the same user.
     */
    fun logIn(activity: Activity, permissions: Collection<String>?) {
        pending = permissions.orEmpty().toSet()
        val prefs = activity.getSharedPreferences("facebook_stand_in", Activity.MODE_PRIVATE)
        userId = prefs.getString("user_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("user_id", it).apply()
        }
        Handler(Looper.getMainLooper()).post {
            callbackManager?.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, Intent())
        }
    }

    fun logOut() {
        AccessToken.setCurrentAccessToken(null)
    }

    companion object {
        /** The request code the real SDK uses for login results. */
        const val REQUEST_CODE = 64206

        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
