/*
 * get() resolves the Context first and then the DatabaseProvider, because Java evaluates arguments
 * left to right. It forwards both to the static provideCacheClient, which calls
 * DataModule.provideGenreDbWrapper.
 */
package app.di;

import android.content.Context;
import database.DatabaseProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import database.dao.GenreDao;

/**
 * Supplies database.dao.GenreDao from a Context and a DatabaseProvider. ReportStoreFactory consumes this
 * type to build the separate data.db.GenreDao.
 */
public final class CacheClientFactory implements Factory<GenreDao> {
	private final DataModule module;

	private final Provider<Context> contextProvider;

	private final Provider<DatabaseProvider> clientProvider;

	public CacheClientFactory(DataModule module, Provider<Context> contextProvider, Provider<DatabaseProvider> clientProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
		this.clientProvider = clientProvider;
	}

	/**
	 * Nothing is cached here. Each call resolves both providers and invokes the module method
	 * again.
	 */
	@Override
	public GenreDao get() {
		return provideCacheClient(module, contextProvider.get(), clientProvider.get());
	}

	public static CacheClientFactory create(DataModule module, Provider<Context> contextProvider, Provider<DatabaseProvider> clientProvider) {
		return new CacheClientFactory(module, contextProvider, clientProvider);
	}

	/**
	 * If the module returns null, checkNotNullFromProvides throws NullPointerException, so a null
	 * dao never reaches ReportStoreFactory or any other consumer.
	 */
	public static GenreDao provideCacheClient(DataModule module, Context context, DatabaseProvider genreDbClient) {
		return Preconditions.checkNotNullFromProvides(module.provideGenreDbWrapper(context, genreDbClient));
	}
}
