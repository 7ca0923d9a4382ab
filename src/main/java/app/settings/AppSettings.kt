package app.settings

import app.song.UserProfile
import app.state2.Language
import model.item.CityItem
import java.util.LinkedHashMap

/**
 * Интерфейс репозитория настроек приложения.
 */
interface AppSettings {

    /**
     * Возвращает значение алфавитного индекса.
     *
     * @return строковое значение алфавитного индекса.
     */
    fun getIndexAlpha(displayNumEnabled: Boolean = isNotifyEnabled): String

    fun setStartIndex(startIndex: Int)

    fun getAlbumSortOrder(): String
    fun setAlbumSortOrder(sortOrder: String)

    var sortOrder: String

    var sessionKey: String?

    // Логин пользователя
    var userName: String?

    var playerName: String?

    // Версия приложения
    var appVersion: String?

    // ID пользователя
    var userId: String?

    // ID текущего устройства
    var deviceId: String?

    var deviceName: String?

    fun getLyricsDeviceId(): String?
    fun setLyricsDeviceId(id: String?)

    fun getHostUrl(): String?
    var lastUpdate: Long

    var volume: Int

    var token: String
    fun getCacheVersion(): Int
    fun isLoggedIn(): Boolean
    fun getCountry(): String
    fun setLanguage(nextLanguage: String)
    fun isFirstLaunch(): Boolean

    fun setVersionCode(versionCode: Int)
    fun setPlaylist(response: UserProfile)
    fun getPlaylistFor(phone: String): UserProfile?

    fun getDisplayName(): String
    fun getAvatarUrl(): String?
    fun setAutoPlay(on: Boolean)
    fun isDarkTheme(): Boolean

    fun getCurrentSection(): Language
    var isOffline: Boolean
    var isVibroEnabled: Boolean
    fun isSoundEnabled(): Boolean
    /**
     * LinkedHashMap keeps the order in which index entries were inserted.
     */
    fun setIndexMap(indexMap: LinkedHashMap<String, Int>, notEmpty: Boolean)

    var tracks: List<CityItem>
    var lastSyncDate: String

    fun setDataPath(xmlPath: String)

    var isNotifyEnabled: Boolean

    fun setTheme(theme: String)
    fun setShowHints(shown: Boolean)
    fun setShowTips(shown: Boolean)
    fun getFavoriteIds(): List<String>
    fun setRecentSearches(recents: List<String>)

    /**
     * Resets the whole repository, not a single value.
     */
    fun clear()
    fun getPageSize(): Int
}
