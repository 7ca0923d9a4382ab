package usecase

import app.blacklist.UserCache
import app.settings.AppSettings
import storage.FileManager

/**
 * Reads the song id lists that DataUpdater writes after a catalogue download (song_id_*.dat, ids
 * joined with ",") into memory. MainPresenter runs it on every resume; a missing file gives an
 * empty list. The lists are read again only when the catalogue version (getPageSize) changed.
 */
class CacheSongIdsUseCase(
    private val userCache: UserCache,
    private val appSettings: AppSettings,
    private val fileManager: FileManager
) {

    var songIds: Map<String, List<Int>> = emptyMap()
        private set

    private var cachedVersion = -1

    operator fun invoke() {
        val version = appSettings.getPageSize()
        if (version == cachedVersion && songIds.isNotEmpty()) return
        cachedVersion = version
        songIds = FILES.associateWith { name ->
            fileManager.readFile(name).split(",").mapNotNull { it.trim().toIntOrNull() }
        }
    }

    companion object {
        val FILES = listOf("song_id_popular.dat", "song_id_new.dat", "song_id_alpha.dat", "song_id_alpha_rus.dat")
    }
}
