package listener

import app.song.Song

/**
 * Receives a song chosen from a list.
 */
interface SongResultListener {

    fun onSongSelected(song: Song)

}
