package view

import app.song.SongQueue

/**
 * The queue screen (QueueFragment), as QueuePresenter and MainPresenter reach it.
 */
interface QueueView {
    /** The play code from set_currently_playing; null clears it. */
    fun showPlayCode(code: Int?)
    fun setFavorite(isFavorite: Boolean)
    fun showNetworkError()
    fun setQueue(list: List<SongQueue>)
    fun onQueueUpdated()
    /** A get_queue_data reply from the console. */
    fun updateQueueData(response: String)
    /** Not connected: the connect prompt. */
    fun refreshQueue()
    fun showCurrentlyPlaying(text: String)
}
