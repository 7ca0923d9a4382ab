/*
 * Assembles a UserSyncAction from four inputs: an ApiResponseParser, an AppSettings, a
 * SavedItemsDao and the imported ApiService. It does this through
 * StorageModule.provideSyncRepository. get() resolves the four providers in field order and passes
 * the values to the static provideExportService, which guards against a null return. Only the
 * module and the providers are stored.
 */
package app.di;

import api.ApiService;
import app.json2.ApiResponseParser;
import app.settings.AppSettings;
import app.sync.UserSyncAction;
import data.db.SavedItemsDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ExportServiceFactory implements Factory<UserSyncAction> {
	private final StorageModule module;

	private final Provider<ApiResponseParser> firstProvider;

	private final Provider<AppSettings> secondProvider;

	private final Provider<SavedItemsDao> thirdProvider;

	private final Provider<ApiService> fourthProvider;

	/**
	 * Only stores the providers. None is resolved here, so building the factory triggers no
	 * construction.
	 */
	public ExportServiceFactory(StorageModule module, Provider<ApiResponseParser> firstProvider, Provider<AppSettings> secondProvider, Provider<SavedItemsDao> thirdProvider, Provider<ApiService> fourthProvider) {
		this.module = module;
		this.firstProvider = firstProvider;
		this.secondProvider = secondProvider;
		this.thirdProvider = thirdProvider;
		this.fourthProvider = fourthProvider;
	}

	/**
	 * Each call pulls a value from every provider, first to fourth, and runs the module method
	 * again. This class keeps no instance.
	 */
	@Override
	public UserSyncAction get() {
		return provideExportService(module, firstProvider.get(), secondProvider.get(), thirdProvider.get(), fourthProvider.get());
	}

	public static ExportServiceFactory create(StorageModule module, Provider<ApiResponseParser> firstProvider, Provider<AppSettings> secondProvider, Provider<SavedItemsDao> thirdProvider, Provider<ApiService> fourthProvider) {
		return new ExportServiceFactory(module, firstProvider, secondProvider, thirdProvider, fourthProvider);
	}

	/**
	 * Passes the four values straight through in the same order. A null from provideSyncRepository
	 * makes checkNotNullFromProvides throw NullPointerException.
	 */
	public static UserSyncAction provideExportService(StorageModule module, ApiResponseParser resultParser, AppSettings preferenceRepository, SavedItemsDao savedItemsDbWrapper, ApiService musicService) {
		return Preconditions.checkNotNullFromProvides(module.provideSyncRepository(resultParser, preferenceRepository, savedItemsDbWrapper, musicService));
	}
}
