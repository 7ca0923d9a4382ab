/*
 * Contract for the two deferred streams of ID lists a repository provides.
 */
package app.repository

import app.song.IdListSource
import io.reactivex.Observable

interface SongListSource {
    fun observeUpdateSongs(): Observable<IdListSource>

    fun observeSongs(): Observable<IdListSource>
}
