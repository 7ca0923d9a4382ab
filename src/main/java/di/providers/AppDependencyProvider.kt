/*
 * Builds the main screen's presenters, console delegator and sync receiver from dependencies
 * passed in by the caller, returning each behind an interface type. It holds no state, so nothing
 * is cached between calls. The SettingsView returned by provideConsoleDelegator has the type of
 * provideMainPresenter's consoleDelegator parameter, and both methods take the same RemoteControl
 * and JsonResponseParser types.
 */
package di.providers

import android.content.BroadcastReceiver
import app.broadcast.ChatNotifier
import storage.FileManager
import app.json2.ApiResponseParser
import app.json2.JsonResponseParser
import app.library.model.DeviceId
import app.presentation.MainConsoleDelegator
import app.presentation.SettingsView
import app.presenter.view2.BasicView
import app.presenter.view2.MainView
import app.remote.RemoteControl
import app.session.SessionProvider
import app.settings.AppSettings
import app.sync.UserSyncAction
import usecase.CacheSongIdsUseCase
import api.ApiService
import data.db.DatabaseRepository
import data.db.NotificationDao
import device.DeviceRepository
import evolution.studio.evoclubuserseries.presentation.receiver.SyncReceiver
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity
import presenter.MainPresenter
import presenter.ReloadPreferencePresenter

class AppDependencyProvider {

    fun provideReloadPresenter(
        activity: MainActivity, 
        preferenceRepo: AppSettings
    ): BasicView {
        return ReloadPreferencePresenter(activity, preferenceRepo)
    }

    fun provideConsoleDelegator(
        broadcastRepo: ChatNotifier,
        resultConverter: JsonResponseParser,
        preferenceRepo: AppSettings,
        chatDbRepo: NotificationDao,
        tcpRepo: RemoteControl
    ): SettingsView {
        // Argument order mirrors MainConsoleDelegator's constructor, with the NotificationDao
        // passed fourth.
        return MainConsoleDelegator(broadcastRepo, resultConverter, preferenceRepo, chatDbRepo, tcpRepo)
    }

    fun provideMainPresenter(
        activity: MainActivity, 
        cacheSongIdsUseCase: CacheSongIdsUseCase,
        getUserProfileUseCase: SessionProvider,
        jsonConverter: ApiResponseParser,
        preferenceRepo: AppSettings,
        dbRepo: DatabaseRepository,
        deviceRepo: DeviceRepository,
        fileManager: FileManager,
        serverRepo: ApiService,
        key: DeviceId,
        consoleDelegator: SettingsView,
        tcpRepo: RemoteControl,
        tcpResultConverter: JsonResponseParser
    ): MainPresenter {
        // Arguments are passed by position in parameter order, so a reordering of MainPresenter's
        // constructor needs the same change here. jsonConverter is an ApiResponseParser, while
        // tcpResultConverter is a JsonResponseParser.
        return MainPresenter(
            activity,
            cacheSongIdsUseCase,
            getUserProfileUseCase,
            jsonConverter,
            preferenceRepo,
            dbRepo,
            deviceRepo,
            fileManager,
            serverRepo,
            key,
            consoleDelegator,
            tcpRepo,
            tcpResultConverter
        )
    }

    fun provideSyncReceiver(
        syncFavoriteUseCase: UserSyncAction,
        preferenceRepo: AppSettings,
        dbRepo: DatabaseRepository,
        deviceRepo: DeviceRepository,
        serverRepo: ApiService
    ): BroadcastReceiver {
        // Goes through SyncReceiver.create rather than a constructor and exposes only the
        // BroadcastReceiver type, so callers see no SyncReceiver members.
        return SyncReceiver.create(
            syncFavoriteUseCase,
            preferenceRepo,
            dbRepo,
            deviceRepo,
            serverRepo
        )
    }
}
