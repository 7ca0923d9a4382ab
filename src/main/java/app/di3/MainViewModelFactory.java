/*
 * Supplies a DataUpdater through LoadModule.provideInteractor. It passes an enabled flag and eight
 * collaborators: the ApiResponseParser, ApiService, DatabaseRepository, AppSettings,
 * DownloadService, FileManager, UserCache and BlackListSource. It shares LoadModule with
 * LoadPresenterFactory, whose constructor takes a Provider of this same DataUpdater type. The
 * providers are stored untouched, resolved in declaration order on each get(), and their values
 * forwarded to the static provide.
 */
package app.di3;

import api.ApiService;
import app.blacklist.BlackListSource;
import app.blacklist.UserCache;
import app.download.DownloadService;
import storage.FileManager;
import app.json2.ApiResponseParser;
import app.settings.AppSettings;
import app.sync2.DataUpdater;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import data.db.DatabaseRepository;
import javax.inject.Provider;

public final class MainViewModelFactory implements Factory<DataUpdater> {
    private final LoadModule module;

    /**
     * Holds a boxed Boolean that is unboxed into provide's primitive parameter when get() runs. If
     * this provider returns null, get() throws NullPointerException and provideInteractor is never
     * called.
     */
    private final Provider<Boolean> enabledProvider;

    private final Provider<ApiResponseParser> stateProvider;

    private final Provider<ApiService> repositoryProvider;

    private final Provider<DatabaseRepository> configProvider;

    private final Provider<AppSettings> sessionProvider;

    private final Provider<DownloadService> trackerProvider;

    private final Provider<FileManager> serviceProvider;

    private final Provider<UserCache> resolverProvider;

    private final Provider<BlackListSource> loggerProvider;

    /**
     * Takes ten parameters, nine of them providers, in an order mirrored by create, provide and
     * get. Every provider type differs, so a misordered call fails to compile.
     */
    public MainViewModelFactory(LoadModule module,
                                Provider<Boolean> enabledProvider,
                                Provider<ApiResponseParser> stateProvider,
                                Provider<ApiService> repositoryProvider,
                                Provider<DatabaseRepository> configProvider,
                                Provider<AppSettings> sessionProvider,
                                Provider<DownloadService> trackerProvider,
                                Provider<FileManager> serviceProvider,
                                Provider<UserCache> resolverProvider,
                                Provider<BlackListSource> loggerProvider) {
        this.module = module;
        this.enabledProvider = enabledProvider;
        this.stateProvider = stateProvider;
        this.repositoryProvider = repositoryProvider;
        this.configProvider = configProvider;
        this.sessionProvider = sessionProvider;
        this.trackerProvider = trackerProvider;
        this.serviceProvider = serviceProvider;
        this.resolverProvider = resolverProvider;
        this.loggerProvider = loggerProvider;
    }

    public static MainViewModelFactory create(LoadModule module,
                                              Provider<Boolean> enabledProvider,
                                              Provider<ApiResponseParser> stateProvider,
                                              Provider<ApiService> repositoryProvider,
                                              Provider<DatabaseRepository> configProvider,
                                              Provider<AppSettings> sessionProvider,
                                              Provider<DownloadService> trackerProvider,
                                              Provider<FileManager> serviceProvider,
                                              Provider<UserCache> resolverProvider,
                                              Provider<BlackListSource> loggerProvider
    ) {
        return new MainViewModelFactory(module, enabledProvider, stateProvider,
                repositoryProvider, configProvider, sessionProvider, trackerProvider,
                serviceProvider, resolverProvider, loggerProvider);
    }

    /**
     * Static entry for callers that already hold resolved values; it bypasses the providers
     * entirely but still applies the null check.
     */
    public static DataUpdater provide(LoadModule module,
                                      boolean enabled,
                                      ApiResponseParser state,
                                      ApiService repository,
                                      DatabaseRepository config,
                                      AppSettings session,
                                      DownloadService tracker,
                                      FileManager service,
                                      UserCache resolver,
                                      BlackListSource logger) {
        // checkNotNullFromProvides throws NullPointerException if provideInteractor returns null,
        // so a null DataUpdater cannot leave this path.
        return Preconditions.checkNotNullFromProvides(module.provideInteractor(enabled, state,
                repository, config, session, tracker, service, resolver, logger));
    }

    @Override
    public DataUpdater get() {
        // All nine providers are read on every call with no caching here; whether the
        // collaborators are shared instances depends on how those providers are scoped.
        return provide(module, enabledProvider.get(), stateProvider.get(),
                repositoryProvider.get(), configProvider.get(), sessionProvider.get(),
                trackerProvider.get(), serviceProvider.get(), resolverProvider.get(),
                loggerProvider.get());
    }
}
