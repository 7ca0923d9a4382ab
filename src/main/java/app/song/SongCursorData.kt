/*
 * Groups an artist with a song cursor and a data source.
 */
package app.song

import android.database.Cursor
import app.database2.DataSource

class SongCursorData(
    val artist: Artist,
    val cursorSongId: Cursor,
    val dataSource: DataSource
)
