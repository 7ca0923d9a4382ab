/*
 * Requests a session from a token, a session UUID and a signature as a Task, and reports the
 * resulting state or a failure to its listener.
 */
package app.login2

import app.state2.Observable
import app.tasks.Task

interface SessionRequester {
    fun requestSession(token: String, sessionUuid: String, sign: String): Task
    fun setSessionListener(listener: SessionListener)

    interface SessionListener {
        fun onSessionSuccess(state: Observable.State)
        fun onSessionFailure()
    }
}
