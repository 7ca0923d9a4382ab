/*
 * Mixes two calling styles. clearSaved, saveAll and getAllSaved act and return directly on the
 * caller's thread, while the remaining members return RxJava Observables, including updateSaved,
 * which emits a Boolean result.
 */
package data.db

import app.song.Song
import app.song.SongRecord
import app.song.ToneSetting
import io.reactivex.Observable

interface SavedItemsDao {

    fun observeSavedList(): Observable<List<Song>>

    fun clearSaved()

    fun saveAll(id: List<SongRecord>, items: Boolean)

    fun observeIsSaved(song: SongRecord): Observable<Boolean>
    fun getAllSaved(): List<SongRecord>
    fun observeSaved(id: String): Observable<SongRecord>
    fun observeSavedAll(songIds: List<SongRecord>): Observable<Boolean>
    fun observeCollections(id: String): Observable<List<ToneSetting>>
    fun updateSaved(id: SongRecord, song: Boolean): Observable<Boolean>
}
