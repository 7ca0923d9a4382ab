/*
 * Starts a request from a code string as a Task, and tells the subscribed receiver about the
 * resulting state or a failure.
 */
package app.login2

import app.state2.Observable
import app.tasks.Task

interface LoginHandler {
    fun request(requestCode: String): Task
    fun subscribe(receiver: LoginResultReceiver)

    interface LoginResultReceiver {
        fun onResult(state: Observable.State)
        fun onFailure()
    }
}
