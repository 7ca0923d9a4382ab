/*
 * Lists the kinds of media entries that the library model distinguishes.
 */
package app.library.model

enum class MediaType {
    SONG,
    ARTIST,
    FAVORITE,
    NEW,
    HISTORY
}
