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

    override val pageSize: Int
        get() {
            // Shares the "PREF_LOCAL_DB_VERSION" key with setStartIndex, so this returns the last
            // start index written, or 0 if none was.
            return prefs.getInt("PREF_LOCAL_DB_VERSION", 0)
        }

    override var favoriteIds: List<String>
        get() = prefs.getString("PREF_USER_DATA_4", "").orEmpty()
            .let { if (it.isEmpty()) ArrayList() else Regex(";;;;;").split(it).toMutableList() }
        set(value) {
            edit { putString("PREF_USER_DATA_4", value.joinToString(";;;;;")) }
        }

    override var displayName: String
        get() = prefs.getString("PREF_CHAT_TABLE", "soundman") ?: "soundman"
        set(value) {
            edit { putString("PREF_CHAT_TABLE", value) }
        }

    override var hostUrl: String
        get() = prefs.getString("PREF_SERVER_URL", "https://settings-server.example:89") ?: "https://settings-server.example:89"
        set(value) {
            edit { putString("PREF_SERVER_URL", value) }
        }

    override var lastUpdate: Long
        get() = prefs.getLong("PREF_USER_DATA_20", 0)
        set(value) = edit { putLong("PREF_USER_DATA_20", value) }

    override fun clear() {
        // Only resets these keys. Favourites, tracks, host URL, language and the other settings
        // stay.
        setDeviceName("")
        setDeviceId("")
        token = ""
        setUserName("")
        setSessionKey("")
        setSortOrder("")
        setOffline(false)
        useStandardTheme = false
    }

    override var streamUrl: String
        get() = prefs.getString("PREF_USER_DATA_19", "").orEmpty()
        set(value) = edit { putString("PREF_USER_DATA_19", value) }

    override fun getIndexAlpha(isRu: Boolean): String {
        return if (isRu) prefs.getString("FILE_NAME_ALPHA_RUS_SONG_INDEX", "").orEmpty()
        else prefs.getString("FILE_NAME_ALPHA_SONG_INDEX", "").orEmpty()
    }

    override fun setStartIndex(index: Int) {
        edit { putInt("PREF_LOCAL_DB_VERSION", index) }
    }

    override var token: String
        get() = prefs.getString("PREF_USER_DATA_2", "").orEmpty()
        set(value) = edit { putString("PREF_USER_DATA_2", value) }

    override val isOffline: Boolean
        get() = prefs.getBoolean("PREF_USER_DATA_11", false)

    override val sortOrder: String
        get() = prefs.getString("PREF_USER_DATA_3", "").orEmpty()

    /**
     * Written by setCacheSize under the same key.
     */
    override val cacheVersion: Int
        get() = prefs.getInt("PREF_USER_DATA_18", 0)

    /**
     * EN only when the stored language is exactly "en". Empty or any other value gives RU.
     */
    override val currentSection: Language
        get() = if (avatarUrl == "en") Language.EN else Language.RU

    override fun setIndexMap(indexMap: LinkedHashMap<String, Int>, isRu: Boolean) {
        // Saved as JSON text. getIndexAlpha returns it unparsed, or "" if never set.
        edit { putString(if (isRu) "FILE_NAME_ALPHA_RUS_SONG_INDEX" else "FILE_NAME_ALPHA_SONG_INDEX", JSONObject(indexMap.toMap()).toString()) }
    }

    override fun setPlaylist(profile: UserProfile) {
        dataPath = profile.name
        // A null url is saved as "", and lastSyncDate reads it back as "".
        setLastSyncDate(profile.url ?: "")
    }

    override fun setAppVersion(appVersion: String?) {
        edit { putString("PREF_COLLECTIONS_E_TAG", appVersion) }
    }

    override fun setLanguage(language: String) {
        edit { putString("PREF_USER_DATA_7", language) }
    }

    override fun setUserName(userName: String) {
        edit { putString("PREF_USER_DATA_8", userName) }
    }

    override fun setSessionKey(sessionKey: String) {
        edit { putString("PREF_USER_DATA_9", sessionKey) }
    }

    override fun setDeviceName(deviceName: String) {
        edit { putString("PREF_USER_DATA_6", deviceName) }
    }

    override fun setDeviceId(deviceId: String) {
        edit { putString("PREF_USER_DATA_1", deviceId) }
    }

    override fun setUserId(userId: String?) {
        edit { putString("PREF_BLACK_LIST_E_TAG", userId) }
    }

    override fun setCacheSize(cacheSize: Int) {
        edit { putInt("PREF_USER_DATA_18", cacheSize) }
    }

    override fun setOffline(isOffline: Boolean) {
        edit { putBoolean("PREF_USER_DATA_11", isOffline) }
    }

    override fun setSortOrder(sortOrder: String) {
        edit { putString("PREF_USER_DATA_3", sortOrder) }
    }

    override fun setVersionCode(versionCode: Int) {
        edit { putInt("PREF_CONSOLE_TABLE_COUNT", versionCode) }
    }

    override fun setLastSyncDate(lastSyncDate: String) {
        edit { putString("PREF_USER_DATA_5", lastSyncDate) }
    }

    override val deviceName: String
        get() = prefs.getString("PREF_USER_DATA_6", "").orEmpty()

    override val userName: String
        get() = prefs.getString("PREF_USER_DATA_8", "").orEmpty()

    override val lastSyncDate: String
        get() = prefs.getString("PREF_USER_DATA_5", "").orEmpty()

    override val sessionKey: String
        get() = prefs.getString("PREF_USER_DATA_9", "").orEmpty()

    override val deviceId: String
        get() = prefs.getString("PREF_USER_DATA_1", "").orEmpty()

    override var dataPath: String
        get() = prefs.getString("PREF_USER_DATA_10", "").orEmpty()
        set(value) = edit { putString("PREF_USER_DATA_10", value) }

    /**
     * Reads the key setVersionCode writes. -1 means it was never set.
     */
    override val volume: Int
        get() = prefs.getInt("PREF_CONSOLE_TABLE_COUNT", -1)

    /**
     * Written by setAppVersion. Passing null there removes the key, so this returns null again.
     */
    override val collectionsETag: String?
        get() = prefs.getString("PREF_COLLECTIONS_E_TAG", null)

    /**
     * Written by setUserId under the same key.
     */
    override val country: String?
        get() = prefs.getString("PREF_BLACK_LIST_E_TAG", null)

    override val appVersion: String
        get() {
            // Not stored; derived from the section, e.g. "en" gives "en-US,en".
            val section = currentSection
            return when (section) {
                Language.EN -> "en-US,en"
                Language.RU -> "ru-RU,ru"
            }
        }

    override val avatarUrl: String
        get() = prefs.getString("PREF_USER_DATA_7", "").orEmpty()

    override val isNotifyEnabled: Boolean
        get() = currentSection === Language.RU

    override var autoPlay: Boolean
        get() = prefs.getBoolean("PREF_USER_DATA_16", true)
        set(value) = edit { putBoolean("PREF_USER_DATA_16", value) }

    override var showAds: Boolean
        get() = prefs.getBoolean("PREF_BANNER_HELP", true)
        set(value) = edit { putBoolean("PREF_BANNER_HELP", value) }

    override var isFirstLaunch: Boolean
        get() = prefs.getBoolean("PREF_LYRICS_HELP", true)
        set(value) = edit { putBoolean("PREF_LYRICS_HELP", value) }

    override var tracks: List<CityItem>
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
        set(value) {
            val ids = value.joinToString(";;;;;") { it.id.toString() }
            val names = value.joinToString(";;;;;") { it.name }
            // The ids and names are saved by two separate apply calls.
            edit { putString("PREF_CLUB_RECENT_ID", ids) }
            edit { putString("PREF_CLUB_RECENT_NAME", names) }
        }

    override var showTips: Boolean
        get() = prefs.getBoolean("PREF_LOCAL_DB_LAST", false)
        set(value) = edit { putBoolean("PREF_LOCAL_DB_LAST", value) }

    override var useStandardTheme: Boolean
        get() = prefs.getBoolean("PREF_USER_DATA_13", false)
        set(value) = edit { putBoolean("PREF_USER_DATA_13", value) }

    override var albumSortOrder: String
        get() = prefs.getString("PREF_USER_DATA_17", "").orEmpty()
        set(value) = edit { putString("PREF_USER_DATA_17", value) }

    override fun getPlaylistFor(email: String): UserProfile {
        // Rebuilds the profile from the keys setPlaylist wrote. The email is not stored.
        return UserProfile(dataPath, email, lastSyncDate)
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

    companion object Factory {
        fun create(context: Context): AppSettings {
            return SettingsStore(context)
        }
    }
}
