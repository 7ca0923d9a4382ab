/*
 * Loads a song black list on demand and exposes its two id strings. loadBlackList returns the
 * SongSelection cached in UserCache when there is one without all set. Otherwise it parses
 * black_list.txt through ApiResponseParser, resolves the song codes to ids through SongDataSource
 * and caches the result. getPrimaryName and getSecondaryName call loadBlackList first, then read
 * artistIds and songIds from the cache, giving an empty string when nothing is cached.
 */
package app.blacklist

import app.json2.ApiResponseParser
import app.song.SongSelection
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import database.dao.SongDataSource
import storage.FileManager

class BlackListRepository(
    private val jsonConverter: ApiResponseParser,
    private val userCache: UserCache,
    private val fileManager: FileManager,
    private val songDbWrapper: SongDataSource,
) : BlackListSource {

    override fun getPrimaryName(): String {
        loadBlackList()

        val blackList = userCache.blackList

        val artistIds = blackList?.artistIds

        return artistIds ?: ""
    }

    override fun getSecondaryName(): String {
        loadBlackList()

        val blackList = userCache.blackList

        val songIds = blackList?.songIds

        return songIds ?: ""
    }

    override fun loadBlackList(): SongSelection {
        val emptyBlackList = SongSelection()
        var blackList: SongSelection? = null
        try {
            blackList = userCache.blackList

            // Return the cached black list unless it has isAll set
            blackList.takeUnless { it?.all == true }?.let {
                return it
            }

            val file = fileManager.getFile("black_list.txt")

            // A missing file returns a fresh empty selection without writing the cache, so the
            // next call checks the file again.
            if (file?.exists() != true) {
                return emptyBlackList
            }

            val readFile = fileManager.readFile(file)

            blackList = jsonConverter.parseSongFilter(readFile)

            val songCodes = blackList.songCodes

            // Song codes are turned into database ids before caching, so songIds reflect the
            // database as it was at load time.
            val songIds = songDbWrapper.getSongIdsByCodes(songCodes)

            blackList.setSongIds(songIds)

            userCache.blackList = blackList
        } catch (e: Throwable) {
            LogUtils.logThrowable(e)
            userCache.blackList = emptyBlackList
        }
        return blackList ?: emptyBlackList
    }
}
