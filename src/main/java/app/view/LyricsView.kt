package app.view

/**
 * The lyrics screen: shows the parsed lyrics, or closes the loading state with a retry offer when
 * the request fails.
 */
interface LyricsView {

    fun showLyrics(lyrics: String)

    fun close()

}
