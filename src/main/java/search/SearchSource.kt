/*
 * Contract for running a query through a SearchCallback, returning either a full song-and-artist
 * selection or a list of suggestion strings.
 */
package search

import io.reactivex.Observable
import app.song.SongArtistSelection
import engine.SearchCallback

interface SearchSource {
    fun fetchSearchResult(
        view: SearchCallback,
        query: String
    ): Observable<SongArtistSelection>

    fun fetchSuggestions(
        view: SearchCallback,
        query: String
    ): Observable<List<String>>
}
