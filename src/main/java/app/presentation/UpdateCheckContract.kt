/*
 * Update-check contract: requests run in a caller-supplied CompositeDisposable and report an error
 * or a boolean through UpdateCallback.
 */
package app.presentation

import io.reactivex.disposables.CompositeDisposable

interface UpdateCheckContract {

    interface UpdateCallback {
        fun onError(t: Throwable)

        fun onResult(isLatest: Boolean)
    }

    fun requestUpdate(disposables: CompositeDisposable)

    fun setCallback(callback: UpdateCallback)

    fun isBlackListed(): Boolean
}
