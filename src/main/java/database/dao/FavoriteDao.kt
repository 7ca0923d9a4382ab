/*
 * Favorite song records: bulk delete, insert, read and update, single saves, a song's tone
 * settings, and the favorite songs as Song items sorted by a SortOrder.
 */
package database.dao

import app.song.Song
import app.song.SongRecord
import app.song.ToneSetting
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

interface FavoriteDao {

    fun getFavorite(id: String): SongRecord

    fun deleteAll()

    /**
     * The synchronized flag is passed through with the whole list.
     */
    fun insertAll(list: List<SongRecord>, synchronized: Boolean)

    fun getAll(): List<SongRecord>

    fun saveFavorite(favorite: SongRecord)

    fun updateAll(list: List<SongRecord>)

    fun getSettings(id: String): List<ToneSetting>

    fun getFavoriteSongs(sortType: SortOrder, songBlackIds: String, artistBlackIds: String): List<Song>

    /**
     * Marks the favorite deleted rather than removing its row.
     */
    fun updateFavorite(favorite: SongRecord)
}
