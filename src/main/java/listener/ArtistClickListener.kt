package listener

import app.song.Artist

/**
 * Receives an artist chosen from a list.
 */
interface ArtistClickListener {

    fun onArtistClicked(artist: Artist)

}
