/*
 * Binds settings, request building, the API service, the socket-based remote control and three
 * repositories that each pair a DAO with the user cache. Each method returns a new object; there
 * is one per app only because the component caches these providers.
 */
package app.di

import android.content.Context
import app.api.ApiRequests
import app.api.ApiService
import app.api.ApiServiceImpl
import app.api.AuthorizedRequests
import app.blacklist.BlackListSource
import app.blacklist.UserCache
import app.json2.ApiResponseParser
import app.json2.JsonRequestBuilder
import app.remote.RemoteControl
import app.remote.RemoteControlImpl
import app.settings.AppSettings
import app.settings.SettingsStore
import app.socket.SocketController
import app.userdata.ListRepository
import app.userdata.NameRepository
import app.userdata.UserRepositoryImpl
import data.db.CursorDao
import data.db.LabelDao

class ServiceModule {

    fun providePreferenceRepository(context: Context): AppSettings = SettingsStore(context)

    fun provideRequestBuilder(preferenceRepository: AppSettings): ApiRequests = AuthorizedRequests(preferenceRepository)

    fun provideRequestWrapper(requestConverter: ApiResponseParser, eventLoggerBuilder: ApiRequests): ApiService =
        ApiServiceImpl(requestConverter, eventLoggerBuilder)

    /**
     * RemoteControlImpl pairs the socket controller with the JSON request builder.
     */
    fun provideAuthRepository(webSocketClient: SocketController, eventSource: JsonRequestBuilder): RemoteControl =
        RemoteControlImpl(webSocketClient, eventSource)

    /**
     * Parameters name database.dao types in full because data.db has classes with the same simple
     * names, such as GenreDao.
     */
    fun provideHistoryRepository(localDbWrapper: database.dao.LanguageDao, userCache: UserCache): LabelDao =
        NameRepository(localDbWrapper, userCache)

    /**
     * The track and search repositories also get BlackListSource, which the name repository does
     * not.
     */
    fun provideTrackRepository(playlistDbWrapper: database.dao.UpdateDbWrapper, userCache: UserCache, encryptMechanism: BlackListSource): CursorDao =
        UserRepositoryImpl(playlistDbWrapper, userCache, encryptMechanism)

    fun provideSearchRepository(genreDbWrapper: database.dao.GenreDao, userCache: UserCache, encryptMechanism: BlackListSource): data.db.GenreDao =
        ListRepository(genreDbWrapper, userCache, encryptMechanism)
}
