/*
 * Stores, lists and clears the saved search queries.
 */
package database.dao

import app.song.SearchQuery

interface SearchDbWrapper {

    fun insert(query: SearchQuery): Boolean

    fun clearHistory()

    fun getAll(): List<SearchQuery>
}
