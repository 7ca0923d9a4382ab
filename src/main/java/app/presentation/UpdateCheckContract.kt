package app.presentation

import io.reactivex.disposables.CompositeDisposable as a_2

interface UpdateCheckContract {

    interface UpdateCallback {
        fun onError(t: Throwable)

        fun onResult(isLatest: Boolean)
    }

    fun requestUpdate(disposables: a_2)

    /**
     * Set this before requestUpdate, since results and errors go only through this callback.
     */
    fun setCallback(callback: UpdateCallback)

    fun isBlackListed(): Boolean
}
