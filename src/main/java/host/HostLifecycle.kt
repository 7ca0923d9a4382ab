package host

import app.song.SongQueue
import callbacks.QueueHandler
import view.QueueView

/**
 * What the queue side of the main screen asks of MainPresenter: the queue view to update, the
 * queue count, removing or changing a queued song, and reconnecting.
 */
interface HostLifecycle : QueueHandler {

    fun setQueueView(queueView: QueueView)

    fun setTotal(count: String)

    fun sendQueue(songQueue: SongQueue)

    fun sendSong(song: SongQueue)

    fun onReconnect()

    /**
     * QueueFragment reaches MainPresenter as its player under the names below; a null listener
     * detaches the queue view.
     */
    var listener: QueueView?

    /** Asks for the queue again (MainPresenter.onStart). */
    fun refresh()

    fun setSongCount(count: String) = setTotal(count)

    /** Removes the entry from the queue (the delete action of QueueAboutDialog). */
    fun playSong(songQueue: SongQueue) = sendQueue(songQueue)

    override fun updateQueue(songQueue: SongQueue) = sendSong(songQueue)
}
