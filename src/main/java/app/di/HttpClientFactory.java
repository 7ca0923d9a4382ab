/*
 * Supplies an ArtistDao by passing a DatabaseProvider to DataModule.provideArtistDbWrapper. Its
 * input is the type NetworkStateFactory produces.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import database.dao.ArtistDao;
import database.DatabaseProvider;

public final class HttpClientFactory implements Factory<ArtistDao> {
	private final DataModule module;

	private final Provider<DatabaseProvider> networkProvider;

	public HttpClientFactory(DataModule module, Provider<DatabaseProvider> networkProvider) {
		this.module = module;
		this.networkProvider = networkProvider;
	}

	/**
	 * There is no caching. Each call resolves the provider and calls the module again.
	 */
	@Override
	public ArtistDao get() {
		return provideHttpClient(module, networkProvider.get());
	}

	public static HttpClientFactory create(DataModule module, Provider<DatabaseProvider> networkProvider) {
		return new HttpClientFactory(module, networkProvider);
	}

	/**
	 * Throws NullPointerException if the module hands back null.
	 */
	public static ArtistDao provideHttpClient(DataModule module, DatabaseProvider artistDbClient) {
		return Preconditions.checkNotNullFromProvides(module.provideArtistDbWrapper(artistDbClient));
	}
}
