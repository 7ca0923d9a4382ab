package app.settings

import android.content.Context
import android.content.SharedPreferences
import app.song.UserProfile
import app.state2.Language
import model.item.CityItem
import org.json.JSONObject

/**
 * Реализация настроек через SharedPreferences
 */
class SettingsStore(context: Context) : AppSettings {

    private val prefs: SharedPreferences = context.getSharedPreferences("com.example.preferences", Context.MODE_PRIVATE)

    override fun getPageSize(): Int {
        // Shares the "PREF_LOCAL_DB_VERSION" key with setStartIndex, so this returns the last
        // start index written, or 0 if none was.
        return prefs.getInt("PREF_LOCAL_DB_VERSION", 0)
    }

    override fun getRecentSearches(): MutableList<String> = prefs.getString("PREF_USER_DATA_4", "").orEmpty()
        .let { if (it.isEmpty()) ArrayList() else Regex(";;;;;").split(it).toMutableList() }

    override fun setRecentSearches(recents: List<String>) {
        edit { putString("PREF_USER_DATA_4", recents.joinToString(";;;;;")) }
    }

    override fun getDisplayName(): String = prefs.getString("PREF_CHAT_TABLE", "soundman") ?: "soundman"

    /**
     * The chat table chosen on the console (a table number, or "soundman"); read by getDisplayName.
     */
    override fun setTheme(theme: String) {
        edit { putString("PREF_CHAT_TABLE", theme) }
    }

    override val hostUrl: String
        get() = prefs.getString("PREF_SERVER_URL", "https://settings-server.example:89") ?: "https://settings-server.example:89"

    /**
     * Reads the server URL, the base of every backend request. The setter is how the profile's
     * stored url (PREF_USER_DATA_5, see setPlaylist) is cleared after the photo is deleted.
     */
    override var playerName: String
        get() = hostUrl
        set(value) = edit { putString("PREF_USER_DATA_5", value) }

    override val lastUpdate: Long
        get() = prefs.getLong("PREF_USER_DATA_20", 0)

    override fun setLastUpdate(time: Long) = edit { putLong("PREF_USER_DATA_20", time) }

    override fun clear() {
        // Only resets these keys, the UI language (token) among them. Favourites, tracks, server
        // URL, console address and the other settings stay.
        deviceName = ""
        deviceId = ""
        token = ""
        userName = ""
        sessionKey = ""
        edit { putString("PREF_USER_DATA_3", "") }
        setShowHints(false)
        isVibroEnabled = false
    }

    override var streamUrl: String
        get() = prefs.getString("PREF_USER_DATA_19", "").orEmpty()
        set(value) = edit { putString("PREF_USER_DATA_19", value) }

    override fun getIndexMap(isRu: Boolean): String {
        return if (isRu) prefs.getString("FILE_NAME_ALPHA_RUS_SONG_INDEX", "").orEmpty()
        else prefs.getString("FILE_NAME_ALPHA_SONG_INDEX", "").orEmpty()
    }

    override fun setStartIndex(index: Int) {
        edit { putInt("PREF_LOCAL_DB_VERSION", index) }
    }

    /**
     * The UI language code ("ru", "en", "uk"); read back through appLanguage and
     * getCurrentSection.
     */
    override var token: String
        get() = prefs.getString("PREF_USER_DATA_2", "").orEmpty()
        set(value) = edit { putString("PREF_USER_DATA_2", value) }

    /**
     * Search history waiting to be uploaded; written by setShowHints.
     */
    override fun isOffline(): Boolean = prefs.getBoolean("PREF_USER_DATA_11", false)

    /**
     * The stored Facebook token, written at the Facebook login and read by the splash re-login.
     */
    override var sortOrder: String
        get() = prefs.getString("PREF_USER_DATA_3", "").orEmpty()
        set(value) = edit { putString("PREF_USER_DATA_3", value) }

    /**
     * Written by setCacheSize under the same key.
     */
    override fun getCacheVersion(): Int = prefs.getInt("PREF_USER_DATA_18", 0)

    /**
     * EN only when the stored language is exactly "en". Empty or any other value gives RU.
     */
    override fun getCurrentSection(): Language = if (token == "en") Language.EN else Language.RU

    override fun setIndexMap(indexMap: LinkedHashMap<String, Int>, isRu: Boolean) {
        // Saved as JSON text. getIndexMap returns it unparsed, or "" if never set.
        edit { putString(if (isRu) "FILE_NAME_ALPHA_RUS_SONG_INDEX" else "FILE_NAME_ALPHA_SONG_INDEX", JSONObject(indexMap.toMap()).toString()) }
    }

    override fun setPlaylist(profile: UserProfile) {
        setDataPath(profile.name)
        // A null url is saved as "", and getPlaylistFor reads it back as "".
        edit { putString("PREF_USER_DATA_5", profile.url ?: "") }
    }

    override fun setHostUrl(eTag: String?) {
        edit { putString("PREF_COLLECTIONS_E_TAG", eTag) }
    }

    override fun setLanguage(language: String) {
        edit { putString("PREF_USER_DATA_7", language) }
    }

    override var userId: String?
        get() = country
        set(value) = edit { putString("PREF_BLACK_LIST_E_TAG", value) }

    override fun setCacheSize(cacheSize: Int) {
        edit { putInt("PREF_USER_DATA_18", cacheSize) }
    }

    override fun setShowHints(enabled: Boolean) {
        edit { putBoolean("PREF_USER_DATA_11", enabled) }
    }

    override fun setVersionCode(versionCode: Int) {
        edit { putInt("PREF_CONSOLE_TABLE_COUNT", versionCode) }
    }

    /**
     * The auth token saved after login; deviceId reads it back for the Bearer header.
     */
    override var deviceName: String?
        get() = deviceId
        set(value) = edit { putString("PREF_USER_DATA_1", value) }

    override var userName: String
        get() = prefs.getString("PREF_USER_DATA_8", "").orEmpty()
        set(value) = edit { putString("PREF_USER_DATA_8", value) }

    /**
     * The console PIN, written by setAlbumSortOrder under the same key.
     */
    override var lastSyncDate: String
        get() = prefs.getString("PREF_USER_DATA_17", "").orEmpty()
        set(value) = setAlbumSortOrder(value)

    override var sessionKey: String
        get() = prefs.getString("PREF_USER_DATA_9", "").orEmpty()
        set(value) = edit { putString("PREF_USER_DATA_9", value) }

    override var deviceId: String
        get() = prefs.getString("PREF_USER_DATA_1", "").orEmpty()
        set(value) = edit { putString("PREF_USER_DATA_1", value) }

    private val dataPath: String
        get() = prefs.getString("PREF_USER_DATA_10", "").orEmpty()

    override fun setDataPath(xmlPath: String) = edit { putString("PREF_USER_DATA_10", xmlPath) }

    /**
     * Reads the key setVersionCode writes. -1 means it was never set.
     */
    override var volume: Int
        get() = prefs.getInt("PREF_CONSOLE_TABLE_COUNT", -1)
        set(value) = edit { putInt("PREF_CONSOLE_TABLE_COUNT", value) }

    /**
     * Written by setHostUrl. Passing null there removes the key, so this returns null again.
     */
    override fun getStoredETag(): String? = prefs.getString("PREF_COLLECTIONS_E_TAG", null)

    /**
     * Written through userId under the same key.
     */
    override val country: String?
        get() = prefs.getString("PREF_BLACK_LIST_E_TAG", null)

    override val appVersion: String
        get() {
            // Not stored; derived from the section, e.g. "en" gives "en-US,en".
            val section = getCurrentSection()
            return when (section) {
                Language.EN -> "en-US,en"
                Language.RU -> "ru-RU,ru"
            }
        }

    /**
     * The console address, written by setLanguage.
     */
    override fun getAvatarUrl(): String = prefs.getString("PREF_USER_DATA_7", "").orEmpty()

    override val isNotifyEnabled: Boolean
        get() = getCurrentSection() === Language.RU

    /**
     * Whether the local DB is the server's latest (DataUpdater, UpdateChecker); read by isLoggedIn.
     */
    override fun setNotifyEnabled(isLatest: Boolean) = edit { putBoolean("PREF_LOCAL_DB_CURRENT", isLatest) }

    override fun isLoggedIn(): Boolean = prefs.getBoolean("PREF_LOCAL_DB_CURRENT", false)

    override val isSoundEnabled: Boolean
        get() = prefs.getBoolean("PREF_USER_DATA_16", true)

    override fun setAutoPlay(on: Boolean) = edit { putBoolean("PREF_USER_DATA_16", on) }

    override fun isPremium(): Boolean = prefs.getBoolean("PREF_BANNER_HELP", true)

    override fun setShowAds(show: Boolean) = edit { putBoolean("PREF_BANNER_HELP", show) }

    override var isFirstLaunch: Boolean
        get() = prefs.getBoolean("PREF_LYRICS_HELP", true)
        set(value) = edit { putBoolean("PREF_LYRICS_HELP", value) }

    override val tracks: List<CityItem>
        get() {
            val idStr = prefs.getString("PREF_CLUB_RECENT_ID", "")
            val nameStr = prefs.getString("PREF_CLUB_RECENT_NAME", "")
            // If either key is missing or empty, the result is an empty list.
            if (idStr.isNullOrEmpty() || nameStr.isNullOrEmpty()) return ArrayList()
            val ids = idStr.split(";;;;;".toRegex())
            val names = nameStr.split(";;;;;".toRegex())
            // Ids and names are parallel lists matched by position. A name containing ";;;;;"
            // splits into extra parts, so the counts differ and the whole list is dropped.
            if (ids.size != names.size) return ArrayList()
            // A non-numeric id makes toInt throw NumberFormatException instead of returning an
            // empty list.
            return ids.mapIndexed { index, idStr -> CityItem(idStr.toInt(), names[index]) }
        }

    override fun setTracks(value: List<CityItem>) {
        val ids = value.joinToString(";;;;;") { it.id.toString() }
        val names = value.joinToString(";;;;;") { it.name }
        // The ids and names are saved by two separate apply calls.
        edit { putString("PREF_CLUB_RECENT_ID", ids) }
        edit { putString("PREF_CLUB_RECENT_NAME", names) }
    }

    /**
     * Favourites changed locally and not yet synced; written by setShowTips.
     */
    override fun isDarkTheme(): Boolean = prefs.getBoolean("PREF_LOCAL_DB_LAST", false)

    override fun setShowTips(shown: Boolean) = edit { putBoolean("PREF_LOCAL_DB_LAST", shown) }

    override var isVibroEnabled: Boolean
        get() = prefs.getBoolean("PREF_USER_DATA_13", false)
        set(value) = edit { putBoolean("PREF_USER_DATA_13", value) }

    override fun getLyricsDeviceId(): String? = prefs.getString("PREF_LYRICS_DEVICE_ID", null)

    override fun setLyricsDeviceId(id: String?) = edit { putString("PREF_LYRICS_DEVICE_ID", id) }

    /**
     * The UI language, written through token.
     */
    override val appLanguage: String
        get() = token

    /**
     * The console PIN (ConnectPresenter.sendPin); read back as lastSyncDate.
     */
    override fun setAlbumSortOrder(sortOrder: String) = edit { putString("PREF_USER_DATA_17", sortOrder) }

    override fun getPlaylistFor(email: String): UserProfile {
        // Rebuilds the profile from the keys setPlaylist wrote. The email is not stored.
        return UserProfile(dataPath, email, prefs.getString("PREF_USER_DATA_5", "").orEmpty())
    }

    /**
     * Обёртка для SharedPreferences.edit
     */
    private fun edit(action: SharedPreferences.Editor.() -> Unit) {
        val editor = prefs.edit()
        editor.action()
        // apply updates the in-memory values at once, so later reads see them. The disk write
        // finishes asynchronously.
        editor.apply()
    }

    companion object FACTORY {
        fun get(context: Context): AppSettings {
            return SettingsStore(context)
        }
    }
}
