package app.song

import app.database2.DataSource

/**
 * Holds song ids, artist ids and a DataSource, with no behavior of its own.
 */
class SongArtistSelection(val songIds: List<Int>,
                          val artistIds: List<Int>,
                          val dataSource: DataSource) {

}
