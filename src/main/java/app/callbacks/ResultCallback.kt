/*
 * Callback that delivers a Console result or reports cancellation.
 */
package app.callbacks

import app.song.Console

interface ResultCallback {
    fun onResult(result: Console)
    fun onCancel()
}
