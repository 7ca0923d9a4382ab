/*
 * Selection of songs and artists. The no-argument constructor marks everything as selected, and
 * the other constructor carries explicit ids as a joined string and as a set.
 */
package app.song

import android.text.TextUtils

class SongSelection private constructor(
    val all: Boolean,
    val songCodes: String,
    val artistIds: String,
    val artistIdSet: Set<Int>,
) {
    constructor(songCodes: String, artistIds: String, artistIdList: List<Int>) : this(
        false, songCodes, artistIds, HashSet(artistIdList)
    )

    constructor() : this(
        true, "", "", HashSet()
    )

    var songIds: String = ""
        private set

    var songIdSet: Set<Int> = HashSet()
        private set

    /**
     * Keeps the string and the set in step: for example, [3, 5] gives "3,5" and {3, 5}.
     */
    fun setSongIds(songIdList: List<Int>) {
        songIds = TextUtils.join(",", songIdList)
        songIdSet = HashSet(songIdList)
    }
}
