package database.dao

import app.song.SongEntry

interface HistoryDbWrapper {

    /**
     * Adds the order, or counts it once more if the song is already in the history.
     */
    fun addOrder(songOrder: SongEntry): Boolean

    fun clearOrders()
}
