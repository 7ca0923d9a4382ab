/*
 * Contract for the black list: one loader plus two string accessors.
 */
package app.blacklist

import app.song.SongSelection

interface BlackListSource {
    fun loadBlackList(): SongSelection

    fun getPrimaryName(): String

    fun getSecondaryName(): String
}
