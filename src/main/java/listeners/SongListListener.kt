/*
 * Listener for updated playlist lists and for refresh requests.
 */
package listeners

import app.song.Playlist

interface SongListListener {

    fun onSongsUpdated(songs: List<Playlist>)
    fun onRefresh()

}
