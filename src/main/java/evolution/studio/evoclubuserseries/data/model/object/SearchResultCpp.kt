/*
 * Holds zero-filled song and artist id arrays whose sizes are fixed at construction.
 */
package evolution.studio.evoclubuserseries.data.model.`object`

class SearchResultCpp(songCount: Int, artistCount: Int) {
    val songId = IntArray(songCount)
    val artistId = IntArray(artistCount)
}
