/*
 * Builds the objects for the loading screen. provideInteractor makes a DataUpdater from the
 * parsing, network, database, settings, download, file and cache dependencies. provideController
 * then wraps that updater, an UpdateCheckContract and the two sync actions in a StartupPresenter,
 * and wires both the updater and the update check to call back into it. forceSkipDownload goes to
 * both the updater and the presenter, so callers pass the same flag to each method.
 */
package app.di3

import api.ApiService
import app.blacklist.BlackListSource
import app.blacklist.UserCache
import app.download.DownloadService
import app.json2.ApiResponseParser
import app.presentation.UpdateCheckContract
import app.settings.AppSettings
import app.sync.HistorySyncAction
import app.sync.UserSyncAction
import app.sync2.DataUpdater
import app.presenter.view2.RetryView
import app.presenter.view2.BasicView
import data.db.DatabaseRepository
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.LoadActivity
import presenter.ReloadPreferencePresenter
import presenter.StartupPresenter
import storage.FileManager

class LoadModule {
    fun providePresenter(activity: LoadActivity, preferenceRepo: AppSettings): BasicView {
        return ReloadPreferencePresenter(activity, preferenceRepo)
    }

    fun provideInteractor(
        forceSkipDownload: Boolean,
        jsonConverter: ApiResponseParser,
        serverRepo: ApiService,
        dbRepo: DatabaseRepository,
        preferenceRepo: AppSettings,
        fileLoadRepo: DownloadService,
        fileManager: FileManager,
        userCache: UserCache,
        blackListCache: BlackListSource
    ): DataUpdater {
        return DataUpdater(
            forceSkipDownload,
            jsonConverter,
            serverRepo,
            dbRepo,
            preferenceRepo,
            fileLoadRepo,
            fileManager,
            userCache,
            blackListCache,
        )
    }

    fun provideController(
        activity: LoadActivity,
        forceSkipDownload: Boolean,
        interactor: DataUpdater,
        delegator: UpdateCheckContract,
        syncFavoriteUseCase: UserSyncAction,
        syncHistoryUseCase: HistorySyncAction,
        preferenceRepo: AppSettings
    ): RetryView {
        val presenter = StartupPresenter(
            activity, forceSkipDownload, interactor, delegator,
            syncFavoriteUseCase, syncHistoryUseCase, preferenceRepo
        )
        // The updater and the update check share one callback object, so results from both reach
        // the same presenter that is returned below.
        interactor.setCallback(presenter)
        delegator.setCallback(presenter)
        return presenter
    }

}
