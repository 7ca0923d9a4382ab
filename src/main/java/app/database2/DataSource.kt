/*
 * Artist and song lookups by id, as cursors or strings, plus close.
 */
package app.database2

import android.database.Cursor

interface DataSource {

    fun queryArtistById(id: Int): Cursor

    fun querySongById(id: String): Cursor

    fun getSongTitle(id: Int): String

    fun close()

    fun getArtistName(id: Int): String
}
