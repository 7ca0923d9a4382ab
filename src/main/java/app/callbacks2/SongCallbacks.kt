/*
 * Declares a song-loading listener contract: retry, count and loading flags, start and finish
 * events, and a nullable query getter paired with a non-null setter.
 */
package app.callbacks2

interface SongCallbacks {

    fun onRetry()

    fun setCount(count: Int)

    fun setLoading(isLoading: Boolean)

    fun onLoadStarted()

    fun onLoadFinished()

    fun getQuery(): String?

    fun setQuery(query: String)
}
