/*
 * Lifecycle callbacks for start, stop and release, with nested action callbacks covering progress,
 * retry, failure and completion.
 */
package app.events

interface StateCallbacks {
    fun onStart()

    fun onStop()

    fun onRelease()

    interface ActionCallbacks {
        fun onBegin()

        fun onReady()

        fun onCancel()

        fun onProgress(percentage: Int)

        fun onComplete()

        fun onRetry()

        fun onFailure(t: Throwable?)

        fun onClear()
    }
}
