/*
 * Maps each DAO interface the app uses to a class built over the DatabaseProvider passed in. Every
 * method returns a new object; the component wraps each of these bindings in DoubleCheck, so all
 * the DAOs share one DatabaseProvider instance.
 */
package app.di

import android.content.Context
import app.database3.SearchHistoryDao
import app.database3.SongDao
import app.database3.SongLocalDataSource
import app.database3.SqlChatDao
import app.database3.SqlArtistDao
import app.database3.SqlFavoriteDao
import app.database3.SqlGenreDao
import app.database3.SqlLanguageDao
import app.database3.SqlOrderHistoryDao
import data.db.NotificationDao
import database.DatabaseProvider
import evolution.studio.evoclubuserseries.R
import database.dao.ArtistDao
import database.dao.FavoriteDao
import database.dao.GenreDao
import database.dao.HistoryDbWrapper
import database.dao.LanguageDao
import database.dao.SearchDbWrapper
import database.dao.SongDataSource
import database.dao.UpdateDbWrapper
import storage.FileManager

class DataModule {

    /**
     * The FileManager parameter goes straight into DatabaseProvider; the component passes its
     * single FileManager here.
     */
    fun provideDbClient(context: Context, coroutineDispatcherProvider: FileManager): DatabaseProvider =
        DatabaseProvider(context, coroutineDispatcherProvider)

    fun provideUpdateDbWrapper(playlistDbClient: DatabaseProvider): UpdateDbWrapper = SongDao(playlistDbClient)

    fun provideArtistDbWrapper(artistDbClient: DatabaseProvider): ArtistDao = SqlArtistDao(artistDbClient)

    fun provideSongDbWrapper(trackDbClient: DatabaseProvider): SongDataSource = SongLocalDataSource(trackDbClient)

    fun provideAlbumDbWrapper(albumDbClient: DatabaseProvider): FavoriteDao = SqlFavoriteDao(albumDbClient)

    fun provideHistoryDbWrapper(historyDbClient: DatabaseProvider): HistoryDbWrapper = SqlOrderHistoryDao(historyDbClient)

    fun provideUserDbWrapper(userDbClient: DatabaseProvider): LanguageDao = SqlLanguageDao(userDbClient)

    fun provideSearchDbWrapper(searchDbClient: DatabaseProvider): SearchDbWrapper = SearchHistoryDao(searchDbClient)

    /**
     * Both labels are read from string resources once, when the DAO is built, so that instance
     * keeps the locale that was in force at that moment.
     */
    fun provideGenreDbWrapper(context: Context, genreDbClient: DatabaseProvider): GenreDao =
        SqlGenreDao(genreDbClient, context.getString(R.string.genre_all_song), context.getString(R.string.title_artist_all))

    /**
     * Chat messages serve as the notifications: SqlChatDao keeps them in the chat table.
     */
    fun provideNotificationDao(chatDbClient: DatabaseProvider): NotificationDao = SqlChatDao(chatDbClient)
}
