/*
 * Data class pairing replaceable song details with a cursor and data source.
 */
package app.song

import android.database.Cursor
import app.database2.DataSource

data class SongLink(
    var songDetails: SongDetails,
    val cursorSongId: Cursor,
    val dataSource: DataSource
)
