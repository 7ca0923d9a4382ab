/*
 * Listener for playlist selection, refresh requests and loaded song lists.
 */
package listeners

import app.song.Playlist
import app.song.Song

interface SongListener {

    fun onSongSelected(playlist: Playlist)
    fun onRefresh()
    fun onSongsLoaded(songs: List<Song>)

}
