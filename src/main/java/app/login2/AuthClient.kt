/*
 * Starts a token request for the given permissions as a Task, and reports the success state or a
 * cancellation to its listener.
 */
package app.login2

import app.state2.Observable
import app.tasks.Task

interface AuthClient {
    fun requestToken(permissions: String): Task
    fun setListener(listener: AuthListener)

    interface AuthListener {
        fun onSuccess(state: Observable.State)
        fun onCancel()
    }
}
