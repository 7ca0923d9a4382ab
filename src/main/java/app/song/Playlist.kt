/*
 * Playlist summary; id is a plain constructor parameter and is not stored.
 */
package app.song

class Playlist constructor(
    id: String,
    val uuid: String,
    val name: String,
    val photoUrl: String,
    val count: Int,
    val codeList: List<String> = listOf(),
)
