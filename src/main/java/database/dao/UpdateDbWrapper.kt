/*
 * Update queries: all songs or the songs of one update number, each as a cursor paired with a
 * DataSource, plus update rows by number, as a full list, or the latest one.
 */
package database.dao

import android.database.Cursor
import app.database2.DataSource
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow.ItemRow
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

/**
 * The catalogue updates and the songs each one brought. The cursors stay open.
 */
interface UpdateDbWrapper {

    fun getSongs(sortType: SortOrder, songBlackIds: String, artistBlackIds: String): Pair<Cursor, DataSource>

    /**
     * The update number is passed as a String, and the same sort and black-id filters apply as in
     * getSongs.
     */
    fun getSongsByUpdate(
        sortType: SortOrder,
        updateNumber: String,
        songBlackIds: String,
        artistBlackIds: String
    ): Pair<Cursor, DataSource>

    fun getUpdateByNumber(number: String): ItemRow

    fun getAllUpdates(): List<ItemRow>

    fun getLatestUpdate(): ItemRow
}
