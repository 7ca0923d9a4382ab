/*
 * Builds an UpdateCheckContract from five inputs: an ApiResponseParser, a UserCache, an
 * AppSettings, a FileManager and the imported ApiService. It does this through
 * ProcessorModule.provideProcessor. get() resolves all five providers in field order and passes
 * the values to the static provideSyncEngine, which rejects a null result. The factory stores only
 * the module and its providers, so building it triggers no construction.
 */
package app.di;

import api.ApiService;
import app.json2.ApiResponseParser;
import app.blacklist.UserCache;
import app.presentation.UpdateCheckContract;
import app.settings.AppSettings;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import storage.FileManager;

public final class SyncEngineFactory implements Factory<UpdateCheckContract> {
	private final ProcessorModule module;

	private final Provider<ApiResponseParser> firstProvider;

	private final Provider<UserCache> secondProvider;

	private final Provider<AppSettings> thirdProvider;

	private final Provider<FileManager> fourthProvider;

	private final Provider<ApiService> fifthProvider;

	/**
	 * Only assigns fields. No provider is called here.
	 */
	public SyncEngineFactory(ProcessorModule module, Provider<ApiResponseParser> firstProvider, Provider<UserCache> secondProvider, Provider<AppSettings> thirdProvider, Provider<FileManager> fourthProvider, Provider<ApiService> fifthProvider) {
		this.module = module;
		this.firstProvider = firstProvider;
		this.secondProvider = secondProvider;
		this.thirdProvider = thirdProvider;
		this.fourthProvider = fourthProvider;
		this.fifthProvider = fifthProvider;
	}

	/**
	 * Arguments are evaluated left to right, so the providers are resolved first to fifth on every
	 * call. The module method then runs again, because this class keeps no instance.
	 */
	@Override
	public UpdateCheckContract get() {
		return provideSyncEngine(module, firstProvider.get(), secondProvider.get(), thirdProvider.get(), fourthProvider.get(), fifthProvider.get());
	}

	public static SyncEngineFactory create(ProcessorModule module, Provider<ApiResponseParser> firstProvider, Provider<UserCache> secondProvider, Provider<AppSettings> thirdProvider, Provider<FileManager> fourthProvider, Provider<ApiService> fifthProvider) {
		return new SyncEngineFactory(module, firstProvider, secondProvider, thirdProvider, fourthProvider, fifthProvider);
	}

	/**
	 * Hands the five values to provideProcessor in the same order. A null result makes
	 * checkNotNullFromProvides throw NullPointerException instead of returning it.
	 */
	public static UpdateCheckContract provideSyncEngine(ProcessorModule module, ApiResponseParser resultParser, UserCache userCache, AppSettings preferenceRepository, FileManager coroutineDispatcherProvider, ApiService musicService) {
		return Preconditions.checkNotNullFromProvides(module.provideProcessor(resultParser, userCache, preferenceRepository, coroutineDispatcherProvider, musicService));
	}
}
