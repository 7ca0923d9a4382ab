/*
 * Language lookups: names for a sort order and an optional genre, names for a genre alone, and
 * every Language entry.
 */
package database.dao

import app.song.Language
import app.song.SongCategory
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

interface LanguageDao {

    fun getLanguages(sortType: SortOrder, category: SongCategory?): List<String>

    fun getAllLanguages(): List<Language>

    fun getLanguagesForGenre(category: SongCategory?): List<String>
}
