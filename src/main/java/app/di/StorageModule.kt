/*
 * Builds the session store, user sync, logout, song-list source and song-id caching from settings,
 * the user cache, the stores and the API service. Each call returns a new instance; any sharing
 * comes from the component's caching.
 */
package app.di

import api.ApiService
import app.blacklist.UserCache
import app.crypto.TextCipher
import app.json2.ApiResponseParser
import app.logout.LogoutAction
import app.logout.LogoutActionImpl
import app.repository.SongListRepository
import app.repository.SongListSource
import app.session.SessionProvider
import app.session.StoredSessionProvider
import app.settings.AppSettings
import app.sync.UserSeriesSync
import app.sync.UserSyncAction
import data.db.SavedItemsDao
import database.DatabaseProvider
import storage.FileManager
import usecase.CacheSongIdsUseCase

class StorageModule {

    /**
     * The session store is given TextCipher, whose AES-GCM key sits in the app's private
     * preferences.
     */
    fun provideSecureStorage(preferenceRepository: AppSettings, encryptMechanism: TextCipher): SessionProvider =
        StoredSessionProvider(preferenceRepository, encryptMechanism)

    fun provideSyncRepository(
        resultParser: ApiResponseParser,
        preferenceRepository: AppSettings,
        savedItemsDbWrapper: SavedItemsDao,
        musicService: ApiService
    ): UserSyncAction = UserSeriesSync(resultParser, preferenceRepository, savedItemsDbWrapper, musicService)

    /**
     * Logout gets the user cache, settings, and both the saved-items and history stores.
     */
    fun provideLibraryRepository(
        userCache: UserCache,
        preferenceRepository: AppSettings,
        savedItemsDbWrapper: SavedItemsDao,
        historyDbWrapper: database.dao.HistoryDbWrapper
    ): LogoutAction = LogoutActionImpl(userCache, preferenceRepository, savedItemsDbWrapper, historyDbWrapper)

    /**
     * The song-list repository takes the DatabaseProvider directly rather than a DAO.
     */
    fun provideProfileRepository(userCache: UserCache, userDbClient: DatabaseProvider): SongListSource =
        SongListRepository(userCache, userDbClient)

    fun provideUserSettings(userCache: UserCache, preferenceRepository: AppSettings, fileManager: FileManager): CacheSongIdsUseCase =
        CacheSongIdsUseCase(userCache, preferenceRepository, fileManager)
}
