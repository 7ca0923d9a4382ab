/*
 * Supplies a SearchDbWrapper by passing a DatabaseProvider to DataModule.provideSearchDbWrapper.
 * Its input is the type NetworkStateFactory produces.
 */
package app.di;

import database.DatabaseProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import database.dao.SearchDbWrapper;

public final class ThrottleFactory implements Factory<SearchDbWrapper> {
	private final DataModule module;

	private final Provider<DatabaseProvider> clientProvider;

	public ThrottleFactory(DataModule module, Provider<DatabaseProvider> clientProvider) {
		this.module = module;
		this.clientProvider = clientProvider;
	}

	/**
	 * Each call resolves the provider again and rebuilds through the module. Nothing is stored
	 * between calls.
	 */
	@Override
	public SearchDbWrapper get() {
		return provideThrottle(module, clientProvider.get());
	}

	public static ThrottleFactory create(DataModule module, Provider<DatabaseProvider> clientProvider) {
		return new ThrottleFactory(module, clientProvider);
	}

	/**
	 * A null from provideSearchDbWrapper makes checkNotNullFromProvides throw
	 * NullPointerException.
	 */
	public static SearchDbWrapper provideThrottle(DataModule module, DatabaseProvider searchDbClient) {
		return Preconditions.checkNotNullFromProvides(module.provideSearchDbWrapper(searchDbClient));
	}
}
