/*
 * Declares Observable queries for languages and for name strings selected by a Boolean flag.
 */
package data.db

import app.song.Language
import io.reactivex.Observable

interface LabelDao {

    fun observeLabels(): Observable<List<Language>>

    fun observeNames(language: Boolean): Observable<List<String>>
}
