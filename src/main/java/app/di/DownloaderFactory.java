/*
 * Supplies UpdateDbWrapper by passing a DatabaseProvider to DataModule.provideUpdateDbWrapper.
 * ReportQueryFactory takes this same type as its first dependency.
 */
package app.di;

import database.DatabaseProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import database.dao.UpdateDbWrapper;

public final class DownloaderFactory implements Factory<UpdateDbWrapper> {
	private final DataModule module;

	private final Provider<DatabaseProvider> clientProvider;

	public DownloaderFactory(DataModule module, Provider<DatabaseProvider> clientProvider) {
		this.module = module;
		this.clientProvider = clientProvider;
	}

	/**
	 * Resolves the database provider on every call and builds a new result through the module.
	 * Nothing is kept between calls.
	 */
	@Override
	public UpdateDbWrapper get() {
		return provideDownloader(module, clientProvider.get());
	}

	public static DownloaderFactory create(DataModule module, Provider<DatabaseProvider> clientProvider) {
		return new DownloaderFactory(module, clientProvider);
	}

	/**
	 * A null from the module method raises NullPointerException through checkNotNullFromProvides.
	 */
	public static UpdateDbWrapper provideDownloader(DataModule module, DatabaseProvider playlistDbClient) {
		return Preconditions.checkNotNullFromProvides(module.provideUpdateDbWrapper(playlistDbClient));
	}
}
