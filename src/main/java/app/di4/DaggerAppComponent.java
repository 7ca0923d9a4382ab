/*
 * Assembles the app's dependency graph and injects its screens. Builder.build() creates the
 * component, whose constructor calls initialize() to create every app-wide Provider in dependency
 * order; most are wrapped in DoubleCheck or single(), so the first get() builds the object and
 * later calls reuse it. Each screen method returns a builder: the screen hands itself in, build()
 * checks the required values and returns an injector, and the injector writes presenters into the
 * target, built from those shared providers. Settings, DAOs, repositories, the socket and the API
 * service held in scoped providers are therefore shared by every screen.
 */
package app.di4;

import android.content.Context;
import app.api.ApiRequests;
import app.artist.ArtistAllFragment;
import app.artist.SongAllFragment;
import app.binding.ModelAttacher;
import app.binding.ViewAttacher;
import app.blacklist.BlackListRepository;
import app.blacklist.BlackListSource;
import app.blacklist.UserCache;
import app.broadcast.ChatBroadcaster;
import app.broadcast.ChatNotifier;
import app.callback.ItemCallback;
import app.callback2.ApplicationCallback;
import app.callback2.SimpleListener;
import app.callback3.FailureListener;
import app.callbacks3.LayoutCallback;
import app.callbacks3.NodeCallback;
import app.catalog.CatalogFragment;
import app.catalog.ChatFragment;
import app.catalog.FavoriteFragment;
import app.catalog.GenreFragment;
import app.catalog.HistoryFragment;
import app.catalog.LanguageFragment;
import app.catalog.QueueFragment;
import app.collectionpresenter.CollectionMorePresenter;
import app.collectionpresenter.CollectionsPresenter;
import app.collections.CollectionsFragment;
import app.collections.CollectionsMoreFragment;
import app.crypto.TextCipher;
import app.develop.di.DevelopFileModule;
import app.develop.di.DevelopModule;
import app.di.AnalyticsFactory;
import app.di.BusModule;
import app.di.CacheClientFactory;
import app.di.ContextCacheFactory;
import app.di.ContextServiceFactory;
import app.di.DataModule;
import app.di.DownloaderFactory;
import app.di.EventBusFactory;
import app.di.EventSourceFactory;
import app.di.ExportServiceFactory;
import app.di.HttpClientFactory;
import app.di.ImageLoaderFactory;
import app.di.LoggerFactory;
import app.di.MetricsFactory;
import app.di.NetworkStateFactory;
import app.di.ProcessorModule;
import app.di.ReportCacheFactory;
import app.di.ReportQueryFactory;
import app.di.ReportStoreFactory;
import app.di.RepositoryFactory;
import app.di.RequestRouterFactory;
import app.di.SchedulerFactory;
import app.di.SearchIndexFactory;
import app.di.SerializationModule;
import app.di.ServiceModule;
import app.di.SessionStoreFactory;
import app.di.StateHolderFactory;
import app.di.StorageAdapterFactory;
import app.di.StorageFactory;
import app.di.StorageModule;
import app.di.SyncEngineFactory;
import app.di.TaskQueueFactory;
import app.di.ThrottleFactory;
import app.di.TimerFactory;
import app.di2.ChatModule;
import app.di2.ConnectModule;
import app.di2.DeviceModule;
import app.di2.FavoriteModule;
import app.di2.TcpModule;
import app.di3.EmailResendModule;
import app.di3.EmailResendPresenterFactory;
import app.di3.EmailResendScreenFactory;
import app.di3.LoadModule;
import app.di3.LoadPresenterFactory;
import app.di3.LoadScreenFactory;
import app.di3.LoginModule;
import app.di3.LoginPresenterFactory;
import app.di3.LoginScreenFactory;
import app.di3.LoginUseCaseFactory;
import app.di3.MainViewModelFactory;
import app.di3.NavigationFactory;
import app.di3.PasswordForgotModule;
import app.di3.PasswordForgotPresenterFactory;
import app.di3.PasswordForgotScreenFactory;
import app.di3.PasswordForgotUseCaseFactory;
import app.di3.RegistrationEndModule;
import app.di3.RegistrationEndScreenFactory;
import app.di3.RegistrationModule;
import app.di3.RegistrationPresenterFactory;
import app.di3.RegistrationScreenFactory;
import app.di3.RegistrationUseCaseFactory;
import app.di3.SplashModule;
import app.di3.SplashScreenFactory;
import app.di3.UseCaseFactory;
import app.di3.WelcomeModule;
import app.di3.WelcomeScreenFactory;
import app.download.DownloadService;
import app.download.FileDownloader;
import app.factory2.DevicePresenterFactory;
import app.inject.EmailResendActivityInjector;
import app.inject.LoadActivityInjector;
import app.inject.LoginActivityInjector;
import app.inject.PasswordForgotActivityInjector;
import app.inject.RegistrationActivityInjector;
import app.inject.RegistrationEndActivityInjector;
import app.inject.SplashActivityInjector;
import app.inject.WelcomeActivityInjector;
import app.json2.ApiResponseParser;
import app.json2.JsonRequestBuilder;
import app.json2.JsonResponseParser;
import app.library.model.DeviceId;
import app.listeners.ListCallback;
import app.listeners.OrderCallback;
import app.listeners.QueueCallback;
import app.listeners.SongCallback;
import app.listeners2.ProgressListener;
import app.listeners3.ListenerHolder;
import app.listeners3.ListenerSource;
import app.logout.LogoutAction;
import app.lyrics.LyricsFragment;
import app.presentation.UpdateCheckContract;
import app.presenterfactory.ChatPresenterFactory;
import app.profile.ProfileFragment;
import app.profile.SettingsFragment;
import app.provider.AlbumPresenterFactory;
import app.provider.AlbumProviderFactory;
import app.provider.ArtistProviderFactory;
import app.provider.ArtistsPresenterFactory;
import app.provider.PlaybackProviderFactory;
import app.provider.PlaylistProviderFactory;
import app.provider.SongsPresenterFactory;
import app.providers.ProviderHolder;
import app.providers.ProviderSource;
import app.remote.RemoteControl;
import app.repository.SongListSource;
import app.search.results.ArtistSearchResultFragment;
import app.search.results.SearchFragment;
import app.search.results.SearchReplyFragment;
import app.search.results.SongSearchResultFragment;
import app.session.SessionProvider;
import app.settings.AppSettings;
import app.socket.SocketController;
import app.song.current.CurrentArtistFragment;
import app.song.current.CurrentSongFragment;
import app.sync.HistorySyncAction;
import app.sync.SongHistorySync;
import app.sync.UserSyncAction;
import app.ui.fragment.UpdateAllFragment;
import app.ui.fragment.UpdateFragment;
import app.userdata.FavoriteRepository;
import app.userdata.LibraryRepository;
import choose.club.ChooseClubFragment;
import choose.club.ClubFragment;
import choose.club.ClubReviewFragment;
import connect.ConnectFragment;
import connect.TableFragment;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import data.db.CursorDao;
import data.db.DatabaseRepository;
import data.db.LabelDao;
import data.db.NotificationDao;
import data.db.SavedItemsDao;
import database.DatabaseProvider;
import database.dao.ArtistDao;
import database.dao.FavoriteDao;
import database.dao.HistoryDbWrapper;
import database.dao.LanguageDao;
import database.dao.SearchDbWrapper;
import database.dao.SongDataSource;
import database.dao.UpdateDbWrapper;
import device.DeviceRepository;
import device.DeviceRepositoryImpl;
import di.FavoritePresenterModule;
import di.FavoriteSyncModule;
import di.NotificationModule;
import di.component.ConnectComponent;
import di.component.FeatureComponent;
import di.component.FragmentComponent;
import di.component.ModuleComponent;
import di.component.ScreenComponent;
import di.providers.AppDependencyProvider;
import di.providers.HostFragmentProviders;
import eventbus.EventSink;
import evolution.studio.evoclubuserseries.application.EvoApplication;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.ConnectActivity;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.LoadActivity;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.SplashActivity;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.WelcomeActivity;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.develop.DevelopActivity;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.develop.DevelopFileActivity;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.EmailResendActivity;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.LoginActivity;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.PasswordForgotActivity;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.RegistrationActivity;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.RegistrationEndActivity;
import listeners2.AccountListener;
import listeners2.ProfileListener;
import listeners2.SessionListener;
import listeners2.SettingsListener;
import okhttp3.OkHttpClient;
import search.SearchHost;
import search.SearchRepository;
import search.SearchSource;
import storage.FileManager;

/**
 * The object graph of the app, written by hand in the shape Dagger generates: modules are plain
 * objects, each binding is a Provider built from the module's XFactory.create(module, providers…),
 * and what the whole app must share (settings, event bus, socket, database, DAOs, repositories,
 * network clients) is wrapped once in DoubleCheck, so there is one instance per app. Everything
 * else, presenters included, is built anew for each injection.
 *
 * Every builder returned here builds an injector that sets each injected field of its target; for
 * activities this includes BaseActivity.basicPresenter, which BaseActivity.onCreate reads.
 */
public final class DaggerAppComponent implements ComponentProvider {
	/**
	 * Serves as the Context and is passed directly to the lambdas that build FileManager,
	 * DeviceRepositoryImpl, TextCipher and ChatBroadcaster.
	 */
	private final EvoApplication application;

	/**
	 * One instance of each module and presenter factory per component; they are handed to the
	 * factories in initialize() or called by the injectors below.
	 */
	private final ServiceModule serviceModule = new ServiceModule();

	private final SerializationModule serializationModule = new SerializationModule();

	private final BusModule busModule = new BusModule();

	private final ProcessorModule processorModule = new ProcessorModule();

	private final StorageModule storageModule = new StorageModule();

	private final DataModule dataModule = new DataModule();

	/**
	 * Used only by applicationCallback, to build the two notification handlers.
	 */
	private final NotificationModule notificationModule = new NotificationModule();

	/**
	 * Builds MainActivity's presenters and sync receiver.
	 */
	private final AppDependencyProvider appDependencyProvider = new AppDependencyProvider();

	/**
	 * Builds the CatalogFragment presenter.
	 */
	private final HostFragmentProviders hostFragmentProviders = new HostFragmentProviders();

	/**
	 * Builds the ChatFragment presenter.
	 */
	private final ChatModule chatModule = new ChatModule();

	/**
	 * Builds both ConnectActivity presenters.
	 */
	private final ConnectModule connectModule = new ConnectModule();

	/**
	 * Builds the ConnectFragment presenter.
	 */
	private final DeviceModule deviceModule = new DeviceModule();

	/**
	 * Builds the QueueFragment presenter.
	 */
	private final FavoriteModule favoriteModule = new FavoriteModule();

	/**
	 * Builds the presenter set by featureComponent.
	 */
	private final TcpModule tcpModule = new TcpModule();

	/**
	 * Builds both DevelopActivity presenters.
	 */
	private final DevelopModule developModule = new DevelopModule();

	/**
	 * Builds both DevelopFileActivity presenters.
	 */
	private final DevelopFileModule developFileModule = new DevelopFileModule();

	/**
	 * Builds the HistoryFragment presenter.
	 */
	private final FavoritePresenterModule favoritePresenterModule = new FavoritePresenterModule();

	/**
	 * Builds the FavoriteFragment presenter.
	 */
	private final FavoriteSyncModule favoriteSyncModule = new FavoriteSyncModule();

	/**
	 * Passed to AlbumProviderFactory for SongAllFragment.
	 */
	private final ArtistsPresenterFactory artistsPresenterFactory = new ArtistsPresenterFactory();

	/**
	 * Passed to ArtistProviderFactory for GenreFragment.
	 */
	private final SongsPresenterFactory songsPresenterFactory = new SongsPresenterFactory();

	/**
	 * Passed to PlaybackProviderFactory for ArtistAllFragment.
	 */
	private final app.provider.PresenterFactory artistListPresenterFactory = new app.provider.PresenterFactory();

	/**
	 * Passed to PlaylistProviderFactory for LanguageFragment.
	 */
	private final AlbumPresenterFactory albumPresenterFactory = new AlbumPresenterFactory();

	/**
	 * Builds the UpdateFragment presenter.
	 */
	private final factories2.UserPresenterFactory userPresenterFactory = new factories2.UserPresenterFactory();

	/**
	 * Builds the UpdateAllFragment presenter.
	 */
	private final factories2.PresenterFactory sectionedPresenterFactory = new factories2.PresenterFactory();

	/**
	 * Builds the SettingsFragment presenter.
	 */
	private final DevicePresenterFactory devicePresenterFactory = new DevicePresenterFactory();

	/**
	 * Builds the ProfileFragment presenter.
	 */
	private final app.factory2.ProfilePresenterFactory profilePresenterFactory = new app.factory2.ProfilePresenterFactory();

	/**
	 * Builds the CurrentSongFragment presenter.
	 */
	private final factory.FavoritePresenterFactory favoritePresenterFactory = new factory.FavoritePresenterFactory();

	/**
	 * Builds the CurrentArtistFragment presenter.
	 */
	private final factory.PresenterFactory libraryPresenterFactory = new factory.PresenterFactory();

	/**
	 * Builds the LyricsFragment presenter.
	 */
	private final factory.ServerPresenterFactory serverPresenterFactory = new factory.ServerPresenterFactory();

	/**
	 * Builds the SearchReplyFragment presenter.
	 */
	private final factories.ServerListFactory serverListFactory = new factories.ServerListFactory();

	/**
	 * Builds the ArtistSearchResultFragment presenter.
	 */
	private final factories.ArtistSearchFactory artistSearchFactory = new factories.ArtistSearchFactory();

	/**
	 * Builds the SongSearchResultFragment presenter.
	 */
	private final factories.SongSearchFactory songSearchFactory = new factories.SongSearchFactory();

	/**
	 * Builds the SearchFragment presenter.
	 */
	private final factories.SettingsPresenterFactory searchPresenterFactory = new factories.SettingsPresenterFactory();

	/**
	 * Builds the ClubReviewFragment presenter.
	 */
	private final app.presenterfactory.SettingsPresenterFactory clubReviewPresenterFactory = new app.presenterfactory.SettingsPresenterFactory();

	/**
	 * Builds the ClubFragment presenter.
	 */
	private final ChatPresenterFactory clubPresenterFactory = new ChatPresenterFactory();

	/**
	 * Builds the ChooseClubFragment presenter.
	 */
	private final app.presenterfactory.ProfilePresenterFactory chooseClubPresenterFactory = new app.presenterfactory.ProfilePresenterFactory();

	/**
	 * Every provider field is assigned in initialize(), which runs from the constructor, so all
	 * are set before any builder method can be called.
	 */
	private Provider<Context> contextProvider;

	/**
	 * Always returns UserCache.INSTANCE.
	 */
	private Provider<UserCache> userCacheProvider;

	private Provider<AppSettings> appSettingsProvider;

	private Provider<ApiResponseParser> apiResponseParserProvider;

	private Provider<JsonResponseParser> jsonResponseParserProvider;

	private Provider<DeviceId> deviceIdProvider;

	private Provider<JsonRequestBuilder> jsonRequestBuilderProvider;

	private Provider<EventSink> eventSinkProvider;

	private Provider<SocketController> socketControllerProvider;

	private Provider<RemoteControl> remoteControlProvider;

	private Provider<ApiRequests> apiRequestsProvider;

	/**
	 * The app.api.ApiService, built from the response parser and ApiRequests; it becomes the first
	 * argument of api.ApiServiceImpl, a different interface with the same simple name.
	 */
	private Provider<app.api.ApiService> requestServiceProvider;

	private Provider<OkHttpClient> okHttpClientProvider;

	private Provider<api.ApiService> apiServiceProvider;

	private Provider<FileManager> fileManagerProvider;

	private Provider<DeviceRepository> deviceRepositoryProvider;

	private Provider<TextCipher> textCipherProvider;

	/**
	 * Shared by every DAO, LibraryRepository, SearchRepository and the song-list source.
	 */
	private Provider<DatabaseProvider> databaseProvider;

	/**
	 * The database.dao.GenreDao for table access; genreRepositoryProvider further down holds the
	 * data.db.GenreDao built from it.
	 */
	private Provider<database.dao.GenreDao> genreDbWrapperProvider;

	private Provider<UpdateDbWrapper> updateDbWrapperProvider;

	private Provider<ArtistDao> artistDbWrapperProvider;

	private Provider<SongDataSource> songDbWrapperProvider;

	private Provider<FavoriteDao> albumDbWrapperProvider;

	private Provider<HistoryDbWrapper> historyDbWrapperProvider;

	private Provider<LanguageDao> userDbWrapperProvider;

	private Provider<SearchDbWrapper> searchDbWrapperProvider;

	private Provider<NotificationDao> notificationDaoProvider;

	private Provider<BlackListSource> blackListSourceProvider;

	private Provider<SavedItemsDao> savedItemsDaoProvider;

	/**
	 * Holds the LibraryRepository, which many screens receive as DatabaseRepository.
	 */
	private Provider<DatabaseRepository> databaseRepositoryProvider;

	private Provider<LabelDao> labelDaoProvider;

	private Provider<CursorDao> cursorDaoProvider;

	private Provider<data.db.GenreDao> genreRepositoryProvider;

	private Provider<SearchSource> searchSourceProvider;

	private Provider<DownloadService> downloadServiceProvider;

	private Provider<ChatNotifier> chatNotifierProvider;

	private Provider<HistorySyncAction> historySyncActionProvider;

	private Provider<UserSyncAction> userSyncActionProvider;

	private Provider<SessionProvider> sessionProvider;

	private Provider<LogoutAction> logoutActionProvider;

	private Provider<SongListSource> songListSourceProvider;

	private Provider<usecase.CacheSongIdsUseCase> cacheSongIdsUseCaseProvider;

	private Provider<UpdateCheckContract> updateCheckProvider;

	/**
	 * Private: instances come only from Builder.build(), which ensures a non-null application
	 * before initialize() runs.
	 */
	private DaggerAppComponent(EvoApplication application) {
		this.application = application;
		initialize();
	}

	/**
	 * Entry point; application(...) must be called before build().
	 */
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * One instance for the app; the lambda runs on the first get() only.
	 */
	private static <T> Provider<T> single(Provider<T> provider) {
		// DoubleCheck caches the first result under a lock, so concurrent first calls still build
		// a single instance.
		return DoubleCheck.provider(provider);
	}

	/**
	 * Order matters here: DoubleCheck.provider(XFactory.create(...)) captures the provider fields
	 * it is given at this moment, so each such field must already be set, while single() lambdas
	 * read fields only when first called.
	 */
	private void initialize() {
		// The application itself is the Context; InstanceFactory returns this same object on every
		// get(), so no caching is needed, and the explicit type argument makes this a
		// Provider<Context>.
		this.contextProvider = InstanceFactory.<Context>create(application);
		// A fixed object, so it needs no DoubleCheck.
		this.userCacheProvider = InstanceFactory.create(UserCache.INSTANCE);
		// Every consumer shares one AppSettings through this DoubleCheck.
		this.appSettingsProvider = DoubleCheck.provider(ContextCacheFactory.create(serviceModule, contextProvider));
		this.apiResponseParserProvider = DoubleCheck.provider(StateHolderFactory.create(serializationModule));
		this.jsonResponseParserProvider = DoubleCheck.provider(TimerFactory.create(serializationModule));
		this.deviceIdProvider = DoubleCheck.provider(ContextServiceFactory.create(serializationModule, contextProvider));
		// Needs deviceIdProvider, assigned on the line above.
		this.jsonRequestBuilderProvider = DoubleCheck.provider(EventSourceFactory.create(serializationModule, deviceIdProvider));
		this.eventSinkProvider = DoubleCheck.provider(StorageFactory.create(busModule));
		// Its factory is given eventSinkProvider, whose single EventSink MainActivity and
		// ConnectActivity also receive as busManager.
		this.socketControllerProvider = DoubleCheck.provider(StorageAdapterFactory.create(busModule, eventSinkProvider));
		// Built from the socket controller and the request builder, so both must be assigned
		// first.
		this.remoteControlProvider = DoubleCheck.provider(SessionStoreFactory.create(serviceModule, socketControllerProvider, jsonRequestBuilderProvider));
		this.apiRequestsProvider = DoubleCheck.provider(LoggerFactory.create(serviceModule, appSettingsProvider));
		// Combines the response parser with the request builder made from settings.
		this.requestServiceProvider = DoubleCheck.provider(RequestRouterFactory.create(serviceModule, apiResponseParserProvider, apiRequestsProvider));
		// A default OkHttpClient built once, so all API calls share its connection pool.
		this.okHttpClientProvider = single(() -> new OkHttpClient());
		// The same client serves as fallbackClient and primaryClient.
		this.apiServiceProvider = single(() -> new api.ApiServiceImpl(requestServiceProvider.get(), okHttpClientProvider.get(), okHttpClientProvider.get()));
		// FileManager is built from the application without a module; DatabaseProvider,
		// BlackListSource, FileDownloader and several presenters receive this one instance.
		this.fileManagerProvider = single(() -> new FileManager(application));
		// DeviceRepositoryImpl is built directly from the application and shared by the login
		// screens, downloads and several presenters.
		this.deviceRepositoryProvider = single(() -> new DeviceRepositoryImpl(application));
		// One TextCipher per component: its key is loaded or created on first use and then kept by
		// this instance, so every user of the cipher works with the same key.
		this.textCipherProvider = single(() -> new TextCipher(application));
		// One DatabaseProvider, built from the context and FileManager, so every DAO below works
		// through the same provider.
		this.databaseProvider = DoubleCheck.provider(NetworkStateFactory.create(dataModule, contextProvider, fileManagerProvider));
		// The genre DAO's factory also gets the context, as DataModule.provideGenreDbWrapper does
		// to read its two labels from string resources.
		this.genreDbWrapperProvider = DoubleCheck.provider(CacheClientFactory.create(dataModule, contextProvider, databaseProvider));
		// Each remaining DAO needs only the shared DatabaseProvider.
		this.updateDbWrapperProvider = DoubleCheck.provider(DownloaderFactory.create(dataModule, databaseProvider));
		this.artistDbWrapperProvider = DoubleCheck.provider(HttpClientFactory.create(dataModule, databaseProvider));
		this.songDbWrapperProvider = DoubleCheck.provider(ImageLoaderFactory.create(dataModule, databaseProvider));
		this.albumDbWrapperProvider = DoubleCheck.provider(RepositoryFactory.create(dataModule, databaseProvider));
		this.historyDbWrapperProvider = DoubleCheck.provider(SchedulerFactory.create(dataModule, databaseProvider));
		this.userDbWrapperProvider = DoubleCheck.provider(TaskQueueFactory.create(dataModule, databaseProvider));
		this.searchDbWrapperProvider = DoubleCheck.provider(ThrottleFactory.create(dataModule, databaseProvider));
		// Calls the module directly, so this is a SqlChatDao over the shared DatabaseProvider; the
		// lambda reads databaseProvider at first get(), long after initialize() has set it.
		this.notificationDaoProvider = single(() -> dataModule.provideNotificationDao(databaseProvider.get()));
		// BlackListRepository takes the song DAO; the saved-items, library, search and DAO-backed
		// repositories below, and the load screen's updater, share this one instance.
		this.blackListSourceProvider = single(() -> new BlackListRepository(apiResponseParserProvider.get(), userCacheProvider.get(), fileManagerProvider.get(), songDbWrapperProvider.get()));
		// FavoriteRepository serves as the app's SavedItemsDao; user sync, logout and the
		// favourite, current-song and queue presenters use this one instance.
		this.savedItemsDaoProvider = single(() -> new FavoriteRepository(albumDbWrapperProvider.get(), userCacheProvider.get(), blackListSourceProvider.get(), appSettingsProvider.get()));
		// LibraryRepository combines the DatabaseProvider with five DAOs; its lambda reads these
		// fields at first get(), when all of them are set.
		this.databaseRepositoryProvider = single(() -> new LibraryRepository(userCacheProvider.get(), blackListSourceProvider.get(), databaseProvider.get(), artistDbWrapperProvider.get(), songDbWrapperProvider.get(), updateDbWrapperProvider.get(), searchDbWrapperProvider.get(), historyDbWrapperProvider.get()));
		// These three factories receive provider fields, so the DAO and blacklist providers above
		// must already be assigned.
		this.labelDaoProvider = DoubleCheck.provider(ReportCacheFactory.create(serviceModule, userDbWrapperProvider, userCacheProvider));
		this.cursorDaoProvider = DoubleCheck.provider(ReportQueryFactory.create(serviceModule, updateDbWrapperProvider, userCacheProvider, blackListSourceProvider));
		this.genreRepositoryProvider = DoubleCheck.provider(ReportStoreFactory.create(serviceModule, genreDbWrapperProvider, userCacheProvider, blackListSourceProvider));
		// SearchRepository uses the blacklist and the DatabaseProvider directly.
		this.searchSourceProvider = single(() -> new SearchRepository(blackListSourceProvider.get(), databaseProvider.get()));
		// FileDownloader is built from the device repository, FileManager and the shared
		// api.ApiService.
		this.downloadServiceProvider = single(() -> new FileDownloader(deviceRepositoryProvider.get(), fileManagerProvider.get(), apiServiceProvider.get()));
		// ChatBroadcaster is built from the application; MainActivity's console presenter receives
		// it.
		this.chatNotifierProvider = single(() -> new ChatBroadcaster(application));
		// SongHistorySync works with the song and history DAOs and the API service.
		this.historySyncActionProvider = single(() -> new SongHistorySync(apiResponseParserProvider.get(), songDbWrapperProvider.get(), historyDbWrapperProvider.get(), apiServiceProvider.get()));
		// Arguments match StorageModule.provideSyncRepository; user sync works with the shared
		// FavoriteRepository.
		this.userSyncActionProvider = DoubleCheck.provider(ExportServiceFactory.create(storageModule, apiResponseParserProvider, appSettingsProvider, savedItemsDaoProvider, apiServiceProvider));
		// Arguments match StorageModule.provideSecureStorage, so the session store gets the one
		// TextCipher.
		this.sessionProvider = DoubleCheck.provider(MetricsFactory.create(storageModule, appSettingsProvider, textCipherProvider));
		// Logout shares the saved-items and history stores with the rest of the app.
		this.logoutActionProvider = DoubleCheck.provider(SearchIndexFactory.create(storageModule, userCacheProvider, appSettingsProvider, savedItemsDaoProvider, historyDbWrapperProvider));
		// The song-list source works on the shared DatabaseProvider; both search-result screens
		// get this same instance.
		this.songListSourceProvider = DoubleCheck.provider(EventBusFactory.create(storageModule, userCacheProvider, databaseProvider));
		// Not wrapped in DoubleCheck, so nothing is cached here; each MainActivity injection calls
		// get() again.
		this.cacheSongIdsUseCaseProvider = AnalyticsFactory.create(storageModule, userCacheProvider, appSettingsProvider, fileManagerProvider);
		// Unscoped: each screen sets its own callback on the checker it gets.
		this.updateCheckProvider = SyncEngineFactory.create(processorModule, apiResponseParserProvider, userCacheProvider, appSettingsProvider, fileManagerProvider, apiServiceProvider);
	}

	@Override
	public ApplicationCallback applicationCallback() {
		// Returns a new callback on each call; it fills the two notification handler fields of
		// whichever application is passed to onApplicationCreate.
		return new ApplicationCallback() {
			@Override
			public void onApplicationCreate(EvoApplication evoApplication) {
				// Both handlers get the component's own Context and AppSettings, not values taken
				// from evoApplication.
				evoApplication.notificationOpenHandler = notificationModule.createNotificationPrompt(contextProvider.get(), appSettingsProvider.get());
				evoApplication.inAppMessageClickHandler = notificationModule.createNotificationHandler(contextProvider.get(), appSettingsProvider.get());
			}
		};
	}

	// ---- activities ----

	@Override
	public SplashActivityInjector.Builder splashActivityBuilder() {
		// Each call gives a new builder that holds at most one activity.
		return new SplashActivityInjector.Builder() {
			private SplashActivity activity;

			@Override
			public SplashActivityInjector.Builder activity(SplashActivity splashActivity) {
				// A null activity fails here at once with a NullPointerException.
				this.activity = Preconditions.checkNotNull(splashActivity);
				return this;
			}

			@Override
			public SplashActivityInjector build() {
				// build() throws IllegalStateException if activity(...) was never called; the
				// other builders here keep the same checks.
				Preconditions.checkBuilderRequirement(activity, SplashActivity.class);
				return new SplashActivityInjectorImpl(activity);
			}
		};
	}

	/**
	 * Its providers are made once per injector and capture the builder's activity; each inject
	 * call builds a new delegate presenter.
	 */
	private final class SplashActivityInjectorImpl implements SplashActivityInjector {
		private final SplashModule module = new SplashModule();

		private final Provider<SplashActivity> activityProvider;

		private final Provider<app.presenter.view2.BasicView> screenProvider;

		private SplashActivityInjectorImpl(SplashActivity activity) {
			// Returns the activity given to the builder, not the one later passed to inject.
			this.activityProvider = InstanceFactory.create(activity);
			this.screenProvider = SplashScreenFactory.create(module, activityProvider, appSettingsProvider);
		}

		@Override
		public void inject(SplashActivity activity) {
			// Screen presenter first, then the delegate; both fields are overwritten on every
			// inject.
			activity.basicPresenter = screenProvider.get();
			// The delegate is built for the builder's activity with the session store, logout,
			// user sync and TextCipher; the update checker comes from a provider that is not
			// cached.
			activity.presenter = module.provideDelegate(activityProvider.get(), updateCheckProvider.get(), sessionProvider.get(), logoutActionProvider.get(), userSyncActionProvider.get(), apiResponseParserProvider.get(), appSettingsProvider.get(), textCipherProvider.get(), fileManagerProvider.get(), deviceRepositoryProvider.get(), apiServiceProvider.get());
		}
	}

	@Override
	public WelcomeActivityInjector.Builder welcomeActivityBuilder() {
		return new WelcomeActivityInjector.Builder() {
			private WelcomeActivity activity;

			@Override
			public WelcomeActivityInjector.Builder activity(WelcomeActivity welcomeActivity) {
				this.activity = Preconditions.checkNotNull(welcomeActivity);
				return this;
			}

			@Override
			public WelcomeActivityInjector build() {
				Preconditions.checkBuilderRequirement(activity, WelcomeActivity.class);
				// The module and both providers are made once per build() and reused by every call
				// of the returned injector.
				final WelcomeModule module = new WelcomeModule();
				final Provider<app.presenter.view2.BasicView> screenProvider = WelcomeScreenFactory.create(module, InstanceFactory.create(activity), appSettingsProvider);
				final Provider<app.presenter.view2.ErrorView> interactorProvider = NavigationFactory.create(module, appSettingsProvider);
				// The injector is a lambda that reads both providers again each time it runs.
				return target -> {
					target.basicPresenter = screenProvider.get();
					target.presenter = interactorProvider.get();
				};
			}
		};
	}

	@Override
	public LoadActivityInjector.Builder loadActivityBuilder() {
		return new LoadActivityInjector.Builder() {
			private LoadActivity activity;

			// Boxed so that an unset flag stays null and checkBuilderRequirement can reject it; a
			// primitive would silently default to false.
			private Boolean flag;

			@Override
			public LoadActivityInjector.Builder activity(LoadActivity loadActivity) {
				this.activity = Preconditions.checkNotNull(loadActivity);
				return this;
			}

			@Override
			public LoadActivityInjector.Builder setFlag(boolean value) {
				// Autoboxed into the field; if called more than once, the last value wins.
				this.flag = value;
				return this;
			}

			@Override
			public LoadActivityInjector build() {
				Preconditions.checkBuilderRequirement(activity, LoadActivity.class);
				Preconditions.checkBuilderRequirement(flag, Boolean.class);
				final LoadModule module = new LoadModule();
				final Provider<LoadActivity> activityProvider = InstanceFactory.create(activity);
				// The flag is fixed for this injector; later setFlag calls on the builder do not
				// change it.
				final Provider<Boolean> flagProvider = InstanceFactory.create(flag);
				final Provider<app.presenter.view2.BasicView> screenProvider = LoadScreenFactory.create(module, activityProvider, appSettingsProvider);
				// The DataUpdater gets the flag together with the library repository, the
				// downloader, FileManager, the user cache and the blacklist.
				final Provider<app.sync2.DataUpdater> interactorProvider = MainViewModelFactory.create(module, flagProvider, apiResponseParserProvider, apiServiceProvider, databaseRepositoryProvider, appSettingsProvider, downloadServiceProvider, fileManagerProvider, userCacheProvider, blackListSourceProvider);
				// The controller's factory is handed the interactor's provider, not an instance,
				// together with the update checker, both sync actions and settings.
				final Provider<app.presenter.view2.RetryView> controllerProvider = LoadPresenterFactory.create(module, activityProvider, flagProvider, interactorProvider, updateCheckProvider, userSyncActionProvider, historySyncActionProvider, appSettingsProvider);
				return target -> {
					target.basicPresenter = screenProvider.get();
					target.presenter = controllerProvider.get();
				};
			}
		};
	}

	@Override
	public LoginActivityInjector.Builder loginActivityBuilder() {
		return new LoginActivityInjector.Builder() {
			private LoginActivity activity;

			@Override
			public LoginActivityInjector.Builder activity(LoginActivity loginActivity) {
				this.activity = Preconditions.checkNotNull(loginActivity);
				return this;
			}

			@Override
			public LoginActivityInjector build() {
				Preconditions.checkBuilderRequirement(activity, LoginActivity.class);
				final LoginModule module = new LoginModule();
				final Provider<LoginActivity> activityProvider = InstanceFactory.create(activity);
				final Provider<app.presenter.view2.BasicView> screenProvider = LoginScreenFactory.create(module, activityProvider, appSettingsProvider);
				// One update checker for the screen: the interactor runs it, the controller takes its results.
				final Provider<UpdateCheckContract> delegatorProvider = DoubleCheck.provider(updateCheckProvider);
				// The LoginManager also gets the shared TextCipher, settings and device
				// repository.
				final Provider<app.login2.LoginManager> interactorProvider = LoginUseCaseFactory.create(module, delegatorProvider, apiResponseParserProvider, appSettingsProvider, textCipherProvider, deviceRepositoryProvider, apiServiceProvider);
				// The controller gets the same delegatorProvider as the interactor, plus both sync
				// actions.
				final Provider<app.login.LoginPresenter> controllerProvider = LoginPresenterFactory.create(module, activityProvider, interactorProvider, delegatorProvider, userSyncActionProvider, historySyncActionProvider);
				return target -> {
					target.basicPresenter = screenProvider.get();
					target.presenter = controllerProvider.get();
				};
			}
		};
	}

	@Override
	public EmailResendActivityInjector.Builder emailResendActivityBuilder() {
		return new EmailResendActivityInjector.Builder() {
			private EmailResendActivity activity;

			@Override
			public EmailResendActivityInjector.Builder activity(EmailResendActivity emailResendActivity) {
				this.activity = Preconditions.checkNotNull(emailResendActivity);
				return this;
			}

			@Override
			public EmailResendActivityInjector build() {
				Preconditions.checkBuilderRequirement(activity, EmailResendActivity.class);
				final EmailResendModule module = new EmailResendModule();
				final Provider<EmailResendActivity> activityProvider = InstanceFactory.create(activity);
				final Provider<app.presenter.view2.BasicView> screenProvider = EmailResendScreenFactory.create(module, activityProvider, appSettingsProvider);
				// Resending needs only the device repository and the API service.
				final Provider<app.login2.LoginHandler> interactorProvider = UseCaseFactory.create(module, deviceRepositoryProvider, apiServiceProvider);
				final Provider<app.login.ForgotPasswordContract> controllerProvider = EmailResendPresenterFactory.create(module, activityProvider, interactorProvider);
				return target -> {
					target.basicPresenter = screenProvider.get();
					target.presenter = controllerProvider.get();
				};
			}
		};
	}

	@Override
	public PasswordForgotActivityInjector.Builder passwordForgotActivityBuilder() {
		return new PasswordForgotActivityInjector.Builder() {
			private PasswordForgotActivity activity;

			@Override
			public PasswordForgotActivityInjector.Builder activity(PasswordForgotActivity passwordForgotActivity) {
				this.activity = Preconditions.checkNotNull(passwordForgotActivity);
				return this;
			}

			@Override
			public PasswordForgotActivityInjector build() {
				Preconditions.checkBuilderRequirement(activity, PasswordForgotActivity.class);
				final PasswordForgotModule module = new PasswordForgotModule();
				final Provider<PasswordForgotActivity> activityProvider = InstanceFactory.create(activity);
				final Provider<app.presenter.view2.BasicView> screenProvider = PasswordForgotScreenFactory.create(module, activityProvider, appSettingsProvider);
				// Like the resend interactor, plus the response parser.
				final Provider<app.login2.AuthClient> interactorProvider = PasswordForgotUseCaseFactory.create(module, apiResponseParserProvider, deviceRepositoryProvider, apiServiceProvider);
				final Provider<app.login.EmailSignInContract> controllerProvider = PasswordForgotPresenterFactory.create(module, activityProvider, interactorProvider);
				return target -> {
					target.basicPresenter = screenProvider.get();
					target.presenter = controllerProvider.get();
				};
			}
		};
	}

	@Override
	public RegistrationActivityInjector.Builder registrationActivityBuilder() {
		return new RegistrationActivityInjector.Builder() {
			private RegistrationActivity activity;

			@Override
			public RegistrationActivityInjector.Builder activity(RegistrationActivity registrationActivity) {
				this.activity = Preconditions.checkNotNull(registrationActivity);
				return this;
			}

			@Override
			public RegistrationActivityInjector build() {
				Preconditions.checkBuilderRequirement(activity, RegistrationActivity.class);
				final RegistrationModule module = new RegistrationModule();
				final Provider<RegistrationActivity> activityProvider = InstanceFactory.create(activity);
				final Provider<app.presenter.view2.BasicView> screenProvider = RegistrationScreenFactory.create(module, activityProvider, appSettingsProvider);
				// Built from the same three collaborators as the password interactor.
				final Provider<app.login2.SessionRequester> interactorProvider = RegistrationUseCaseFactory.create(module, apiResponseParserProvider, deviceRepositoryProvider, apiServiceProvider);
				final Provider<app.login.RegistrationContract> controllerProvider = RegistrationPresenterFactory.create(module, activityProvider, interactorProvider);
				return target -> {
					target.basicPresenter = screenProvider.get();
					target.presenter = controllerProvider.get();
				};
			}
		};
	}

	@Override
	public RegistrationEndActivityInjector.Builder registrationEndActivityBuilder() {
		return new RegistrationEndActivityInjector.Builder() {
			private RegistrationEndActivity activity;

			@Override
			public RegistrationEndActivityInjector.Builder activity(RegistrationEndActivity registrationEndActivity) {
				this.activity = Preconditions.checkNotNull(registrationEndActivity);
				return this;
			}

			@Override
			public RegistrationEndActivityInjector build() {
				Preconditions.checkBuilderRequirement(activity, RegistrationEndActivity.class);
				final Provider<app.presenter.view2.BasicView> screenProvider = RegistrationEndScreenFactory.create(new RegistrationEndModule(), InstanceFactory.create(activity), appSettingsProvider);
				// Only basicPresenter is set; this injector leaves the presenter field untouched.
				return target -> target.basicPresenter = screenProvider.get();
			}
		};
	}

	@Override
	public AccountListener.AccountListenerBuilder mainActivityComponentBuilder() {
		return new AccountListener.AccountListenerBuilder() {
			private MainActivity activity;

			@Override
			public AccountListener.AccountListenerBuilder activity(MainActivity mainActivity) {
				this.activity = Preconditions.checkNotNull(mainActivity);
				return this;
			}

			@Override
			public AccountListener build() {
				Preconditions.checkBuilderRequirement(activity, MainActivity.class);
				// The presenters are built around the inject target; the builder's activity is
				// only checked.
				return target -> {
					target.basicPresenter = appDependencyProvider.provideReloadPresenter(target, appSettingsProvider.get());
					// Built first because the main presenter takes it; it shares the chat DAO and
					// remote control with ConnectActivity and ChatFragment.
					app.presentation.SettingsView consoleDelegator = appDependencyProvider.provideConsoleDelegator(chatNotifierProvider.get(), jsonResponseParserProvider.get(), appSettingsProvider.get(), notificationDaoProvider.get(), remoteControlProvider.get());
					// Takes the shared session store, library repository, DeviceId and remote
					// control; the JSON response parser goes both to the console presenter and
					// here.
					target.presenter = appDependencyProvider.provideMainPresenter(target, cacheSongIdsUseCaseProvider.get(), sessionProvider.get(), apiResponseParserProvider.get(), appSettingsProvider.get(), databaseRepositoryProvider.get(), deviceRepositoryProvider.get(), fileManagerProvider.get(), apiServiceProvider.get(), deviceIdProvider.get(), consoleDelegator, remoteControlProvider.get(), jsonResponseParserProvider.get());
					// The app-wide EventSink from the cached provider.
					target.busManager = eventSinkProvider.get();
					// The sync receiver gets user sync, the library repository and the device
					// repository.
					target.syncReceiver = appDependencyProvider.provideSyncReceiver(userSyncActionProvider.get(), appSettingsProvider.get(), databaseRepositoryProvider.get(), deviceRepositoryProvider.get(), apiServiceProvider.get());
				};
			}
		};
	}

	@Override
	public ConnectComponent.Builder connectComponentBuilder() {
		return new ConnectComponent.Builder() {
			private ConnectActivity activity;

			@Override
			public ConnectComponent.Builder setActivity(ConnectActivity connectActivity) {
				this.activity = Preconditions.checkNotNull(connectActivity);
				return this;
			}

			@Override
			public ConnectComponent build() {
				Preconditions.checkBuilderRequirement(activity, ConnectActivity.class);
				return target -> {
					// Built around the inject target, not the builder's activity.
					target.basicPresenter = connectModule.provideConnectPresenter(target, appSettingsProvider.get());
					// Uses the same chat DAO and remote control as MainActivity's console
					// presenter.
					target.presenter = connectModule.provideTcpConnectPresenter(target, appSettingsProvider.get(), notificationDaoProvider.get(), remoteControlProvider.get(), jsonResponseParserProvider.get());
					target.busManager = eventSinkProvider.get();
				};
			}
		};
	}

	@Override
	public SettingsListener.SettingsListenerBuilder developComponent() {
		return new SettingsListener.SettingsListenerBuilder() {
			private DevelopActivity activity;

			@Override
			public SettingsListener.SettingsListenerBuilder activity(DevelopActivity developActivity) {
				this.activity = Preconditions.checkNotNull(developActivity);
				return this;
			}

			@Override
			public SettingsListener build() {
				Preconditions.checkBuilderRequirement(activity, DevelopActivity.class);
				return target -> {
					target.basicPresenter = developModule.providePresenter(target, appSettingsProvider.get());
					// The develop controller also gets TextCipher and FileManager.
					target.presenter = developModule.provideController(target, appSettingsProvider.get(), textCipherProvider.get(), fileManagerProvider.get());
				};
			}
		};
	}

	@Override
	public SessionListener.SessionListenerBuilder developFileComponent() {
		return new SessionListener.SessionListenerBuilder() {
			private DevelopFileActivity activity;

			@Override
			public SessionListener.SessionListenerBuilder activity(DevelopFileActivity developFileActivity) {
				this.activity = Preconditions.checkNotNull(developFileActivity);
				return this;
			}

			@Override
			public SessionListener build() {
				Preconditions.checkBuilderRequirement(activity, DevelopFileActivity.class);
				return target -> {
					target.basicPresenter = developFileModule.providePresenter(target, appSettingsProvider.get());
					// The file controller needs only FileManager.
					target.presenter = developFileModule.provideFileController(target, fileManagerProvider.get());
				};
			}
		};
	}

	// ---- fragments ----

	@Override
	public ProfileListener.ProfileListenerBuilder catalogComponentBuilder() {
		return new ProfileListener.ProfileListenerBuilder() {
			private CatalogFragment fragment;

			@Override
			public ProfileListener.ProfileListenerBuilder view(CatalogFragment catalogFragment) {
				this.fragment = Preconditions.checkNotNull(catalogFragment);
				return this;
			}

			@Override
			public ProfileListener build() {
				Preconditions.checkBuilderRequirement(fragment, CatalogFragment.class);
				// Built around the inject target; the fragment stored by view() is required but
				// not used.
				return target -> target.presenter = hostFragmentProviders.provideLibraryPresenter(target, userSyncActionProvider.get(), historySyncActionProvider.get(), userCacheProvider.get(), databaseRepositoryProvider.get());
			}
		};
	}

	@Override
	public ListenerHolder.ListenerHolderBuilder genreComponent() {
		return new ListenerHolder.ListenerHolderBuilder() {
			private GenreFragment fragment;

			@Override
			public ListenerHolder.ListenerHolderBuilder view(GenreFragment genreFragment) {
				this.fragment = Preconditions.checkNotNull(genreFragment);
				return this;
			}

			@Override
			public ListenerHolder build() {
				Preconditions.checkBuilderRequirement(fragment, GenreFragment.class);
				// Made once per build() and bound to the fragment given to view(), so the
				// presenter works with that fragment rather than the inject target.
				final Provider<app.presenter.view2.SettingsView> presenterProvider = ArtistProviderFactory.create(songsPresenterFactory, InstanceFactory.create(fragment), appSettingsProvider, genreRepositoryProvider, userCacheProvider);
				return target -> target.presenter = presenterProvider.get();
			}
		};
	}

	@Override
	public ListenerSource.ListenerSourceBuilder languageBuilder() {
		return new ListenerSource.ListenerSourceBuilder() {
			private LanguageFragment fragment;

			@Override
			public ListenerSource.ListenerSourceBuilder fragment(LanguageFragment languageFragment) {
				this.fragment = Preconditions.checkNotNull(languageFragment);
				return this;
			}

			@Override
			public ListenerSource build() {
				Preconditions.checkBuilderRequirement(fragment, LanguageFragment.class);
				// Also bound to the builder's fragment; it reads through the label repository.
				final Provider<app.presenter.view2.ListView> presenterProvider = PlaylistProviderFactory.create(albumPresenterFactory, InstanceFactory.create(fragment), userCacheProvider, labelDaoProvider);
				return target -> target.presenter = presenterProvider.get();
			}
		};
	}

	@Override
	public ProviderHolder.ProviderHolderBuilder songComponentBuilder() {
		return new ProviderHolder.ProviderHolderBuilder() {
			private SongAllFragment fragment;

			@Override
			public ProviderHolder.ProviderHolderBuilder fragment(SongAllFragment songAllFragment) {
				this.fragment = Preconditions.checkNotNull(songAllFragment);
				return this;
			}

			@Override
			public ProviderHolder build() {
				Preconditions.checkBuilderRequirement(fragment, SongAllFragment.class);
				// Also bound to the builder's fragment, with the library repository.
				final Provider<contract.SongListPresenter> presenterProvider = AlbumProviderFactory.create(artistsPresenterFactory, InstanceFactory.create(fragment), userCacheProvider, appSettingsProvider, databaseRepositoryProvider);
				return target -> target.presenter = presenterProvider.get();
			}
		};
	}

	@Override
	public ProviderSource.ProviderSourceBuilder artistAllBuilder() {
		return new ProviderSource.ProviderSourceBuilder() {
			private ArtistAllFragment fragment;

			@Override
			public ProviderSource.ProviderSourceBuilder getParent(ArtistAllFragment artistAllFragment) {
				this.fragment = Preconditions.checkNotNull(artistAllFragment);
				return this;
			}

			@Override
			public ProviderSource build() {
				Preconditions.checkBuilderRequirement(fragment, ArtistAllFragment.class);
				// Also bound to the builder's fragment, with the library repository.
				final Provider<contract.SortablePresenter> presenterProvider = PlaybackProviderFactory.create(artistListPresenterFactory, InstanceFactory.create(fragment), userCacheProvider, databaseRepositoryProvider, appSettingsProvider);
				return target -> target.presenter = presenterProvider.get();
			}
		};
	}

	@Override
	public ModelAttacher.ModelBuilder modelAttacherBuilder() {
		// From here on the builders only null-check the fragment they receive; build() needs
		// nothing, so it also works when that method was never called.
		return new ModelAttacher.ModelBuilder() {
			@Override
			public ModelAttacher.ModelBuilder withTarget(UpdateFragment target) {
				Preconditions.checkNotNull(target);
				return this;
			}

			@Override
			public ModelAttacher build() {
				// Built around the inject target with the CursorDao, which UpdateAllFragment's
				// presenter shares.
				return target -> target.presenter = userPresenterFactory.createUserPresenter(target, userCacheProvider.get(), cursorDaoProvider.get(), appSettingsProvider.get());
			}
		};
	}

	@Override
	public ViewAttacher.ViewBuilder viewAttacherBuilder() {
		return new ViewAttacher.ViewBuilder() {
			@Override
			public ViewAttacher.ViewBuilder withTarget(UpdateAllFragment target) {
				Preconditions.checkNotNull(target);
				return this;
			}

			@Override
			public ViewAttacher build() {
				// Needs only the shared CursorDao.
				return target -> target.presenter = sectionedPresenterFactory.createPresenter(target, cursorDaoProvider.get());
			}
		};
	}

	@Override
	public ItemCallback.ItemCallbackBuilder itemCallbackBuilder() {
		return new ItemCallback.ItemCallbackBuilder() {
			@Override
			public ItemCallback.ItemCallbackBuilder setListener(SettingsFragment settingsFragment) {
				Preconditions.checkNotNull(settingsFragment);
				return this;
			}

			@Override
			public ItemCallback build() {
				// Device presenter built from settings, the device repository and the API service.
				return target -> target.presenter = devicePresenterFactory.createDevicePresenter(target, appSettingsProvider.get(), deviceRepositoryProvider.get(), apiServiceProvider.get());
			}
		};
	}

	@Override
	public app.callback.ItemListener.ItemListenerBuilder itemListenerBuilder() {
		return new app.callback.ItemListener.ItemListenerBuilder() {
			@Override
			public app.callback.ItemListener.ItemListenerBuilder setListener(ProfileFragment fragment) {
				Preconditions.checkNotNull(fragment);
				return this;
			}

			@Override
			public app.callback.ItemListener build() {
				// The profile presenter gets the session store and logout, the two objects it
				// needs to end a session.
				return target -> target.presenter = profilePresenterFactory.createProfilePresenter(target, sessionProvider.get(), logoutActionProvider.get(), apiResponseParserProvider.get(), appSettingsProvider.get(), deviceRepositoryProvider.get(), fileManagerProvider.get(), apiServiceProvider.get());
			}
		};
	}

	@Override
	public SimpleListener.SimpleListenerBuilder simpleListenerBuilder() {
		return new SimpleListener.SimpleListenerBuilder() {
			@Override
			public SimpleListener.SimpleListenerBuilder withListener(FavoriteFragment listener) {
				Preconditions.checkNotNull(listener);
				return this;
			}

			@Override
			public SimpleListener build() {
				// Works with user sync and the shared FavoriteRepository.
				return target -> target.presenter = favoriteSyncModule.createFavoriteSyncPresenter(target, userSyncActionProvider.get(), userCacheProvider.get(), savedItemsDaoProvider.get(), appSettingsProvider.get());
			}
		};
	}

	@Override
	public app.callback2.ResultListener.ResultListenerBuilder callbackResultListenerBuilder() {
		return new app.callback2.ResultListener.ResultListenerBuilder() {
			@Override
			public app.callback2.ResultListener.ResultListenerBuilder withListener(HistoryFragment listener) {
				Preconditions.checkNotNull(listener);
				return this;
			}

			@Override
			public app.callback2.ResultListener build() {
				// Uses the library repository with the user cache and settings.
				return target -> target.presenter = favoritePresenterModule.createFavoritePresenter(target, userCacheProvider.get(), databaseRepositoryProvider.get(), appSettingsProvider.get());
			}
		};
	}

	/**
	 * No module builds this presenter; it is made from its constructor, as Dagger would.
	 */
	@Override
	public FailureListener.FailureListenerBuilder failureListenerBuilder() {
		return new FailureListener.FailureListenerBuilder() {
			@Override
			public FailureListener.FailureListenerBuilder withHandler(CollectionsFragment handler) {
				Preconditions.checkNotNull(handler);
				return this;
			}

			@Override
			public FailureListener build() {
				return target -> target.presenter = new CollectionsPresenter(target, apiResponseParserProvider.get(), appSettingsProvider.get(), fileManagerProvider.get(), apiServiceProvider.get());
			}
		};
	}

	/**
	 * No module builds this presenter; it is made from its constructor, as Dagger would.
	 */
	@Override
	public app.callback3.ResultListener.ResultListenerBuilder resultListener3Builder() {
		return new app.callback3.ResultListener.ResultListenerBuilder() {
			@Override
			public app.callback3.ResultListener.ResultListenerBuilder withHandler(CollectionsMoreFragment handler) {
				Preconditions.checkNotNull(handler);
				return this;
			}

			@Override
			public app.callback3.ResultListener build() {
				// Gets the shared DatabaseRepository where CollectionsPresenter gets AppSettings.
				return target -> target.presenter = new CollectionMorePresenter(target, apiResponseParserProvider.get(), databaseRepositoryProvider.get(), fileManagerProvider.get(), apiServiceProvider.get());
			}
		};
	}

	@Override
	public LayoutCallback.LayoutCallbackBuilder layoutCallbackBuilder() {
		return new LayoutCallback.LayoutCallbackBuilder() {
			@Override
			public LayoutCallback.LayoutCallbackBuilder withListener(CurrentSongFragment listener) {
				Preconditions.checkNotNull(listener);
				return this;
			}

			@Override
			public LayoutCallback build() {
				// Same collaborators as QueueFragment's presenter except the remote control and
				// JSON parser.
				return target -> target.presenter = favoritePresenterFactory.createFavoritePresenter(target, appSettingsProvider.get(), databaseRepositoryProvider.get(), savedItemsDaoProvider.get(), deviceRepositoryProvider.get(), apiServiceProvider.get());
			}
		};
	}

	@Override
	public NodeCallback.NodeCallbackBuilder nodeCallbackBuilder() {
		return new NodeCallback.NodeCallbackBuilder() {
			@Override
			public NodeCallback.NodeCallbackBuilder withListener(LyricsFragment listener) {
				Preconditions.checkNotNull(listener);
				return this;
			}

			@Override
			public NodeCallback build() {
				// Needs only the response parser and the API service.
				return target -> target.presenter = serverPresenterFactory.createServerPresenter(target, apiResponseParserProvider.get(), apiServiceProvider.get());
			}
		};
	}

	@Override
	public app.callbacks3.ItemCallback.ItemCallbackBuilder itemCallback3Builder() {
		return new app.callbacks3.ItemCallback.ItemCallbackBuilder() {
			@Override
			public app.callbacks3.ItemCallback.ItemCallbackBuilder withListener(CurrentArtistFragment listener) {
				Preconditions.checkNotNull(listener);
				return this;
			}

			@Override
			public app.callbacks3.ItemCallback build() {
				// Needs only the library repository.
				return target -> target.presenter = libraryPresenterFactory.createLibraryPresenter(target, databaseRepositoryProvider.get());
			}
		};
	}

	@Override
	public ListCallback.ListCallbackBuilder listCallbackBuilder() {
		return new ListCallback.ListCallbackBuilder() {
			@Override
			public ListCallback.ListCallbackBuilder withValue(SearchReplyFragment fragment) {
				Preconditions.checkNotNull(fragment);
				return this;
			}

			@Override
			public ListCallback build() {
				// Needs only the API service.
				return target -> target.presenter = serverListFactory.createPresenter(target, apiServiceProvider.get());
			}
		};
	}

	@Override
	public OrderCallback.OrderCallbackBuilder orderCallbackBuilder() {
		return new OrderCallback.OrderCallbackBuilder() {
			@Override
			public OrderCallback.OrderCallbackBuilder withResult(ArtistSearchResultFragment result) {
				Preconditions.checkNotNull(result);
				return this;
			}

			@Override
			public OrderCallback build() {
				// Both search-result presenters share one song-list source instance.
				return target -> target.presenter = artistSearchFactory.createPresenter(target, songListSourceProvider.get());
			}
		};
	}

	@Override
	public QueueCallback.QueueCallbackBuilder queueCallbackBuilder() {
		return new QueueCallback.QueueCallbackBuilder() {
			@Override
			public QueueCallback.QueueCallbackBuilder withEvent(SongSearchResultFragment fragment) {
				Preconditions.checkNotNull(fragment);
				return this;
			}

			@Override
			public QueueCallback build() {
				// Same song-list source as ArtistSearchResultFragment's presenter.
				return target -> target.presenter = songSearchFactory.createPresenter(target, songListSourceProvider.get());
			}
		};
	}

	@Override
	public SongCallback.SongCallbackBuilder songCallbackBuilder() {
		return new SongCallback.SongCallbackBuilder() {
			// Stays null unless withSource is called; build() does not require it.
			private SearchHost source;

			@Override
			public SongCallback.SongCallbackBuilder withItem(SearchFragment fragment) {
				// The fragment is only null-checked; the presenter is built around the inject
				// target.
				Preconditions.checkNotNull(fragment);
				return this;
			}

			@Override
			public SongCallback.SongCallbackBuilder withSource(SearchHost host) {
				this.source = host;
				return this;
			}

			@Override
			public SongCallback build() {
				// Copied at build(), so later withSource calls don't reach this injector.
				final SearchHost host = source;
				// Receives the host first, then the target, with the search repository and the
				// user cache among its collaborators.
				return target -> target.presenter = searchPresenterFactory.createPresenter(host, target, appSettingsProvider.get(), databaseRepositoryProvider.get(), deviceRepositoryProvider.get(), searchSourceProvider.get(), apiServiceProvider.get(), userCacheProvider.get());
			}
		};
	}

	@Override
	public ProgressListener.Builder progressListenerBuilder() {
		return new ProgressListener.Builder() {
			@Override
			public ProgressListener.Builder setListener(ClubReviewFragment listener) {
				Preconditions.checkNotNull(listener);
				return this;
			}

			@Override
			public ProgressListener build() {
				// Needs only the API service.
				return target -> target.presenter = clubReviewPresenterFactory.createPresenter(target, apiServiceProvider.get());
			}
		};
	}

	@Override
	public app.listeners2.ItemListener.Builder listenerItemBuilder() {
		return new app.listeners2.ItemListener.Builder() {
			@Override
			public app.listeners2.ItemListener.Builder setListener(ClubFragment listener) {
				Preconditions.checkNotNull(listener);
				return this;
			}

			@Override
			public app.listeners2.ItemListener build() {
				// Same argument list as the ChooseClubFragment presenter, from a different
				// factory.
				return target -> target.presenter = clubPresenterFactory.createPresenter(target, apiResponseParserProvider.get(), appSettingsProvider.get(), apiServiceProvider.get());
			}
		};
	}

	@Override
	public app.listeners2.ResultListener.Builder resultListenerBuilder() {
		return new app.listeners2.ResultListener.Builder() {
			@Override
			public app.listeners2.ResultListener.Builder setListener(ChooseClubFragment listener) {
				Preconditions.checkNotNull(listener);
				return this;
			}

			@Override
			public app.listeners2.ResultListener build() {
				// Built from the parser, settings and API service, like ClubFragment's presenter.
				return target -> target.presenter = chooseClubPresenterFactory.createPresenter(target, apiResponseParserProvider.get(), appSettingsProvider.get(), apiServiceProvider.get());
			}
		};
	}

	@Override
	public FeatureComponent featureComponent() {
		// No builder: each call returns a new injector, and the presenter is built from settings
		// and remote control alone, without the target.
		return target -> target.presenter = tcpModule.provideTcpPresenter(appSettingsProvider.get(), remoteControlProvider.get());
	}

	@Override
	public ScreenComponent.Builder screenComponentBuilder() {
		return new ScreenComponent.Builder() {
			@Override
			public ScreenComponent.Builder setModule(ChatFragment module) {
				Preconditions.checkNotNull(module);
				return this;
			}

			@Override
			public ScreenComponent build() {
				// The chat presenter gets the same chat DAO and remote control as the connect and
				// main screens.
				return target -> target.presenter = chatModule.provideChatPresenter(target, appSettingsProvider.get(), notificationDaoProvider.get(), remoteControlProvider.get());
			}
		};
	}

	@Override
	public ModuleComponent.Builder moduleComponentBuilder() {
		return new ModuleComponent.Builder() {
			@Override
			public ModuleComponent.Builder setModule(ConnectFragment module) {
				Preconditions.checkNotNull(module);
				return this;
			}

			@Override
			public ModuleComponent build() {
				// Built with the device repository and the JSON response parser.
				return target -> target.presenter = deviceModule.provideDevicePresenter(target, deviceRepositoryProvider.get(), jsonResponseParserProvider.get());
			}
		};
	}

	@Override
	public FragmentComponent.Builder fragmentComponentBuilder() {
		return new FragmentComponent.Builder() {
			@Override
			public FragmentComponent.Builder setFragment(QueueFragment fragment) {
				Preconditions.checkNotNull(fragment);
				return this;
			}

			@Override
			public FragmentComponent build() {
				// Uses the queue's saved items, library repository and remote control, all shared.
				return target -> target.presenter = favoriteModule.provideFavoritePresenter(target, appSettingsProvider.get(), databaseRepositoryProvider.get(), savedItemsDaoProvider.get(), deviceRepositoryProvider.get(), apiServiceProvider.get(), remoteControlProvider.get(), jsonResponseParserProvider.get());
			}
		};
	}

	/**
	 * Collects the application; each builder produces at most one component per build() call.
	 */
	public static final class Builder {
		private EvoApplication application;

		private Builder() {
		}

		public Builder application(EvoApplication application) {
			// A null application fails here with NullPointerException.
			this.application = Preconditions.checkNotNull(application);
			return this;
		}

		public ComponentProvider build() {
			// Throws IllegalStateException when application(...) was not called.
			Preconditions.checkBuilderRequirement(application, EvoApplication.class);
			// Each build() creates a new graph; its DoubleCheck-scoped objects are not shared with
			// another component built here.
			return new DaggerAppComponent(application);
		}
	}
}
