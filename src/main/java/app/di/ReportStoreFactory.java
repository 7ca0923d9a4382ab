/*
 * Builds the data-layer GenreDao from the database-level one that CacheClientFactory supplies,
 * together with a UserCache and a BlackListSource, through ServiceModule.provideSearchRepository.
 * get() resolves the three providers and forwards them to the static provideReportStore, which
 * does the null check.
 */
package app.di;

import app.blacklist.BlackListSource;
import app.blacklist.UserCache;
import data.db.GenreDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies data.db.GenreDao, which is a different type from the database.dao.GenreDao it takes in. The
 * input stays fully qualified because the import already claims the simple name.
 */
public final class ReportStoreFactory implements Factory<GenreDao> {
	private final ServiceModule module;

	private final Provider<database.dao.GenreDao> firstProvider;

	private final Provider<UserCache> secondProvider;

	private final Provider<BlackListSource> thirdProvider;

	/**
	 * Only stores the providers. Nothing is built until get() runs.
	 */
	public ReportStoreFactory(ServiceModule module, Provider<database.dao.GenreDao> firstProvider, Provider<UserCache> secondProvider, Provider<BlackListSource> thirdProvider) {
		this.module = module;
		this.firstProvider = firstProvider;
		this.secondProvider = secondProvider;
		this.thirdProvider = thirdProvider;
	}

	/**
	 * Each call resolves the providers first to third and reruns the module method. No instance is
	 * cached here.
	 */
	@Override
	public GenreDao get() {
		return provideReportStore(module, firstProvider.get(), secondProvider.get(), thirdProvider.get());
	}

	public static ReportStoreFactory create(ServiceModule module, Provider<database.dao.GenreDao> firstProvider, Provider<UserCache> secondProvider, Provider<BlackListSource> thirdProvider) {
		return new ReportStoreFactory(module, firstProvider, secondProvider, thirdProvider);
	}

	/**
	 * Returns the imported data.db.GenreDao. A null from provideSearchRepository makes
	 * checkNotNullFromProvides throw NullPointerException.
	 */
	public static GenreDao provideReportStore(ServiceModule module, database.dao.GenreDao genreDbWrapper, UserCache userCache, BlackListSource encryptMechanism) {
		return Preconditions.checkNotNullFromProvides(module.provideSearchRepository(genreDbWrapper, userCache, encryptMechanism));
	}
}
