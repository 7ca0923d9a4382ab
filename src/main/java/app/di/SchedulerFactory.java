/*
 * Supplies a HistoryDbWrapper by passing a DatabaseProvider to DataModule.provideHistoryDbWrapper.
 * SearchIndexFactory takes this type as its fourth input.
 */
package app.di;

import database.DatabaseProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import database.dao.HistoryDbWrapper;

public final class SchedulerFactory implements Factory<HistoryDbWrapper> {
	private final DataModule module;

	private final Provider<DatabaseProvider> clientProvider;

	public SchedulerFactory(DataModule module, Provider<DatabaseProvider> clientProvider) {
		this.module = module;
		this.clientProvider = clientProvider;
	}

	/**
	 * Each call resolves the provider again and calls the module anew. This class keeps no result.
	 */
	@Override
	public HistoryDbWrapper get() {
		return provideScheduler(module, clientProvider.get());
	}

	public static SchedulerFactory create(DataModule module, Provider<DatabaseProvider> clientProvider) {
		return new SchedulerFactory(module, clientProvider);
	}

	/**
	 * A null from provideHistoryDbWrapper makes checkNotNullFromProvides throw
	 * NullPointerException.
	 */
	public static HistoryDbWrapper provideScheduler(DataModule module, DatabaseProvider historyDbClient) {
		return Preconditions.checkNotNullFromProvides(module.provideHistoryDbWrapper(historyDbClient));
	}
}
