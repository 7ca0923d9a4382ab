package callbacks

import app.song.SongQueue

/**
 * Takes the queue entry the user chose to change (QueueChangeDialog); the replacement song picked
 * next is sent for it.
 */
interface QueueHandler {

    fun updateQueue(songQueue: SongQueue)
}
