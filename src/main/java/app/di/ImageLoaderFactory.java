/*
 * Supplies a SongDataSource by passing a DatabaseProvider to DataModule.provideSongDbWrapper. Its
 * input is the type NetworkStateFactory produces.
 */
package app.di;

import database.DatabaseProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import database.dao.SongDataSource;

public final class ImageLoaderFactory implements Factory<SongDataSource> {
	private final DataModule module;

	private final Provider<DatabaseProvider> clientProvider;

	public ImageLoaderFactory(DataModule module, Provider<DatabaseProvider> clientProvider) {
		this.module = module;
		this.clientProvider = clientProvider;
	}

	/**
	 * Each call resolves the provider again and rebuilds through the module. Nothing is stored
	 * between calls.
	 */
	@Override
	public SongDataSource get() {
		return provideImageLoader(module, clientProvider.get());
	}

	public static ImageLoaderFactory create(DataModule module, Provider<DatabaseProvider> clientProvider) {
		return new ImageLoaderFactory(module, clientProvider);
	}

	/**
	 * A null from provideSongDbWrapper makes checkNotNullFromProvides throw NullPointerException.
	 */
	public static SongDataSource provideImageLoader(DataModule module, DatabaseProvider trackDbClient) {
		return Preconditions.checkNotNullFromProvides(module.provideSongDbWrapper(trackDbClient));
	}
}
