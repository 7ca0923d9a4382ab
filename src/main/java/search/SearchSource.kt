package search

import reactive.e_2
import app.song.SongArtistSelection
import engine.SearchCallback

interface SearchSource {
    /**
     * Each call takes the engine callback that runs the query itself.
     */
    fun fetchSearchResult(
        callback: SearchCallback,
        query: String
    ): e_2<SongArtistSelection>

    /**
     * Returns display strings, unlike the ID selection from fetchSearchResult.
     */
    fun fetchSuggestions(
        callback: SearchCallback,
        query: String
    ): e_2<List<String>>
}
