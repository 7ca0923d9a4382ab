/*
 * Supplies a FavoriteDao by passing a DatabaseProvider to DataModule.provideAlbumDbWrapper. Its
 * input is the type NetworkStateFactory produces.
 */
package app.di;

import database.dao.FavoriteDao;
import database.DatabaseProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RepositoryFactory implements Factory<FavoriteDao> {
	private final DataModule module;

	private final Provider<DatabaseProvider> clientProvider;

	public RepositoryFactory(DataModule module, Provider<DatabaseProvider> clientProvider) {
		this.module = module;
		this.clientProvider = clientProvider;
	}

	/**
	 * Each call resolves the provider again and rebuilds through the module. Nothing is stored
	 * between calls.
	 */
	@Override
	public FavoriteDao get() {
		return provideRepository(module, clientProvider.get());
	}

	public static RepositoryFactory create(DataModule module, Provider<DatabaseProvider> clientProvider) {
		return new RepositoryFactory(module, clientProvider);
	}

	/**
	 * A null from provideAlbumDbWrapper makes checkNotNullFromProvides throw NullPointerException.
	 */
	public static FavoriteDao provideRepository(DataModule module, DatabaseProvider albumDbClient) {
		return Preconditions.checkNotNullFromProvides(module.provideAlbumDbWrapper(albumDbClient));
	}
}
