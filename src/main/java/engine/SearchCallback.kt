package engine

import evolution.studio.evoclubuserseries.data.model.`object`.SearchResultCpp

/**
 * Runs a query on the native search index and returns the matching song and artist ids.
 */
interface SearchCallback {

    fun searchByQuery(query: String, isPrioritizeIntersection: Boolean): SearchResultCpp

}
