package host

import app.song.SongQueue
import view.QueueView

/**
 * What the queue side of the main screen asks of MainPresenter: the queue view to update, the
 * queue count, removing or changing a queued song, and reconnecting.
 */
interface HostLifecycle {

    fun setQueueView(queueView: QueueView)

    fun setTotal(count: String)

    fun sendQueue(songQueue: SongQueue)

    fun sendSong(song: SongQueue)

    fun onReconnect()
}
