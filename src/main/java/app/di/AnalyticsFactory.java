/*
 * Builds a CacheSongIdsUseCase for the Dagger graph by handing a UserCache, an AppSettings and a
 * FileManager to StorageModule.provideUserSettings. get() resolves the three providers and passes
 * the values to the static provideAnalytics, which does the null check.
 */
package app.di;

import app.blacklist.UserCache;
import app.settings.AppSettings;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import storage.FileManager;
import usecase.CacheSongIdsUseCase;

public final class AnalyticsFactory implements Factory<CacheSongIdsUseCase> {
	private final StorageModule module;

	private final Provider<UserCache> firstProvider;

	private final Provider<AppSettings> secondProvider;

	private final Provider<FileManager> thirdProvider;

	public AnalyticsFactory(StorageModule module, Provider<UserCache> firstProvider, Provider<AppSettings> secondProvider, Provider<FileManager> thirdProvider) {
		this.module = module;
		this.firstProvider = firstProvider;
		this.secondProvider = secondProvider;
		this.thirdProvider = thirdProvider;
	}

	/**
	 * This class keeps no instance of its own. Each call resolves every provider again, first to
	 * third, and reruns the module method.
	 */
	@Override
	public CacheSongIdsUseCase get() {
		return provideAnalytics(module, firstProvider.get(), secondProvider.get(), thirdProvider.get());
	}

	public static AnalyticsFactory create(StorageModule module, Provider<UserCache> firstProvider, Provider<AppSettings> secondProvider, Provider<FileManager> thirdProvider) {
		return new AnalyticsFactory(module, firstProvider, secondProvider, thirdProvider);
	}

	/**
	 * Can be called without a factory when the arguments are already resolved. A null from
	 * provideUserSettings makes checkNotNullFromProvides throw NullPointerException.
	 */
	public static CacheSongIdsUseCase provideAnalytics(StorageModule module, UserCache userCache, AppSettings preferenceRepository, FileManager coroutineDispatcherProvider) {
		return Preconditions.checkNotNullFromProvides(module.provideUserSettings(userCache, preferenceRepository, coroutineDispatcherProvider));
	}
}
