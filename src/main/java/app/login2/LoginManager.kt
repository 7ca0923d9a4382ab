/*
 * Contract for a login flow. Several entry points start a login as a Task, from an activity, an
 * AuthToken or a Facebook LoginResult, and results come back through a TaskHost with a request
 * code. Registered listeners hear about errors, error codes, messages or cancellation, and
 * isLoggedIn reports whether a login is currently active.
 */
package app.login2

import android.app.Activity
import app.selection.AuthToken
import app.tasks.Task
import app.tasks.TaskHost
import com.facebook.login.LoginResult

interface LoginManager {
    fun loginWithReadPermissions(activity: Activity): Task
    fun login(activity: Activity): Task
    fun loginWithRequest(authToken: AuthToken): Task
    fun loginWithPermissions(permissions: LoginResult): Task
    fun isLoggedIn(): Boolean
    fun deliverResult(resultCode: TaskHost, requestCode: String)
    fun deliverResultWithId(resultCode: TaskHost, toastMessage: String, requestCode: String)
    fun addListener(listener: LoginListener)

    interface LoginListener {
        fun onError2(exception: Throwable)
        fun onErrorCode(errorCode: Int)
        fun onMessage(message: String)
        fun onCancel()
    }
}
