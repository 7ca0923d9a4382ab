/*
 * Runs searches through a SearchCallback and turns the returned song and artist IDs into Rx
 * streams, dropping any ID found in the cached black list. Suggestions are at most three song
 * titles followed by at most three artist names. Full results keep every remaining ID and hand
 * them, with the DAO, to SongArtistSelection. Both public methods wrap their work in
 * Observable.defer, so the search, the black-list load and the database lookups run only on
 * subscription, on the schedulers that RxUtils.applySchedulers sets.
 */
package search

import io.reactivex.Observable
import app.blacklist.BlackListSource
import app.database2.DataSource
import app.song.SongArtistSelection
import app.song.SongSelection
import database.DatabaseProvider
import engine.SearchCallback
import evolution.studio.evoclubuserseries.application.utils.RxUtils
import evolution.studio.evoclubuserseries.data.model.`object`.SearchResultCpp

class SearchRepository(
    private val blackListCache: BlackListSource,
    private val dbClient: DatabaseProvider
) : SearchSource {

    /**
     * Resolves up to 3 human-readable names from a list of IDs,
     * skipping any IDs that are blacklisted.
     */
    private fun pickNames(
        ids: IntArray,
        blacklisted: Set<Int>,
        nameResolver: (Int) -> String
    ): List<String> {
        val results = ArrayList<String>()
        for (id in ids) {
            if (id in blacklisted) continue
            val name = nameResolver(id)
            if (name.isNotEmpty()) results.add(name)
            // The cap is checked after adding, so only non-empty names count toward it. For
            // example, IDs [1, 2, 3, 4] with 2 blacklisted and 3 resolving to an empty name yield
            // the names for 1 and 4.
            if (results.size >= 3) break
        }
        return results
    }

    private fun buildSearchResults(searchCallback: SearchCallback, query: String): List<String> {
        val searchResults = ArrayList<String>()
        val resultCpp: SearchResultCpp =
            searchCallback.searchByQuery(query, true)
        val currentBlackList: SongSelection =
            blackListCache.loadBlackList()
        val databaseManager: DataSource = dbClient.getDao()

        searchResults.addAll(
            pickNames(resultCpp.songId, currentBlackList.songIdSet) { id ->
                databaseManager.getSongTitle(id)
            }
        )
        searchResults.addAll(
            pickNames(resultCpp.artistId, currentBlackList.artistIdSet) { id ->
                databaseManager.getArtistName(id)
            }
        )

        return searchResults
    }

    private fun collectNewIds(searchCallback: SearchCallback, query: String): Observable<SongArtistSelection> {
        val currentBlackList =
            blackListCache.loadBlackList()
        val cppResult: SearchResultCpp =
            searchCallback.searchByQuery(query, false)

        // filter keeps the engine's order and returns a List<Int> rather than an IntArray.
        val filteredSongIds = cppResult.songId.filter { it !in currentBlackList.songIdSet }
        val filteredArtistIds = cppResult.artistId.filter { it !in currentBlackList.artistIdSet }

        return Observable.just(
            SongArtistSelection(
                filteredSongIds,
                filteredArtistIds,
                dbClient.getDao()
            )
        )
    }

    override fun fetchSearchResult(
        callback: SearchCallback,
        query: String
    ): Observable<SongArtistSelection> =
        RxUtils.applySchedulers(
            Observable.defer<SongArtistSelection> { collectNewIds(callback, query = query) }
        )

    override fun fetchSuggestions(
        callback: SearchCallback,
        query: String
    ): Observable<List<String>> {
        return RxUtils.applySchedulers(
            Observable.defer<List<String>> {
                // buildSearchResults runs inside defer, so each subscription repeats the search
                // instead of reusing one computed when the method was called.
                Observable.just(buildSearchResults(callback, query = query))
            }
        )
    }
}
