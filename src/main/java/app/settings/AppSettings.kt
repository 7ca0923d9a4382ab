/*
 * Declares the application's settings store: session and login data, device ids, server addresses,
 * playback and UI preferences, cached lists and recent searches. Implementations decide where the
 * values live. getIndexMap's default argument reads isNotifyEnabled from the same implementation,
 * so one setting feeds another.
 */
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
    fun getIndexMap(displayNumEnabled: Boolean = isNotifyEnabled): String

    fun setStartIndex(startIndex: Int)

    val appLanguage: String
    fun setAlbumSortOrder(sortOrder: String)

    var sortOrder: String

    var sessionKey: String

    // Логин пользователя
    var userName: String

    var playerName: String

    // Версия приложения
    val appVersion: String

    // ID пользователя
    var userId: String?

    // ID текущего устройства
    var deviceId: String

    var deviceName: String?

    fun getLyricsDeviceId(): String?
    fun setLyricsDeviceId(id: String?)

    val hostUrl: String
    /**
     * hostUrl is read-only here, and setHostUrl is the only writer declared for it. Its parameter
     * is named eTag, and getStoredETag is the matching reader.
     */
    fun setHostUrl(eTag: String?)
    fun getStoredETag(): String?
    var streamUrl: String
    /**
     * Read-only as a property. It changes only through setLastUpdate, which takes the time as a
     * Long.
     */
    val lastUpdate: Long
    fun setLastUpdate(time: Long)

    var volume: Int

    var token: String
    fun getCacheVersion(): Int
    fun setCacheSize(cacheSize: Int)
    fun isLoggedIn(): Boolean
    val country: String?
    fun setLanguage(nextLanguage: String)
    var isFirstLaunch: Boolean

    fun setVersionCode(versionCode: Int)
    fun setPlaylist(response: UserProfile)
    /**
     * Returns a non-null UserProfile, so implementations must supply one even when nothing is
     * stored for that phone.
     */
    fun getPlaylistFor(phone: String): UserProfile

    fun getDisplayName(): String
    fun getAvatarUrl(): String
    fun setAutoPlay(on: Boolean)
    fun isDarkTheme(): Boolean

    fun getCurrentSection(): Language
    fun isOffline(): Boolean
    var isVibroEnabled: Boolean
    val isSoundEnabled: Boolean
    fun isPremium(): Boolean
    fun setShowAds(show: Boolean)
    /**
     * Written as an ordered LinkedHashMap with a flag, but getIndexMap reads it back as a String,
     * so the stored form differs from the input.
     */
    fun setIndexMap(indexMap: LinkedHashMap<String, Int>, notEmpty: Boolean)

    val tracks: List<CityItem>
    fun setTracks(value: List<CityItem>)
    var lastSyncDate: String

    fun setDataPath(xmlPath: String)

    /**
     * Acts as the default for getIndexMap's displayNumEnabled, so callers that omit the argument
     * follow this setting.
     */
    val isNotifyEnabled: Boolean
    fun setNotifyEnabled(isLatest: Boolean)

    fun setTheme(theme: String)
    fun setShowHints(enabled: Boolean)
    fun setShowTips(shown: Boolean)
    /**
     * Returns a MutableList, while setRecentSearches takes a read-only List.
     */
    fun getRecentSearches(): MutableList<String>
    fun setRecentSearches(recents: List<String>)

    fun clear()
    fun getPageSize(): Int
}
