/*
 * Supplies a LanguageDao by passing a DatabaseProvider to DataModule.provideUserDbWrapper.
 * ReportCacheFactory takes this type as its first input.
 */
package app.di;

import database.DatabaseProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import database.dao.LanguageDao;

public final class TaskQueueFactory implements Factory<LanguageDao> {
	private final DataModule module;

	private final Provider<DatabaseProvider> clientProvider;

	public TaskQueueFactory(DataModule module, Provider<DatabaseProvider> clientProvider) {
		this.module = module;
		this.clientProvider = clientProvider;
	}

	/**
	 * Each call resolves the provider again and calls the module anew.
	 */
	@Override
	public LanguageDao get() {
		return provideTaskQueue(module, clientProvider.get());
	}

	public static TaskQueueFactory create(DataModule module, Provider<DatabaseProvider> clientProvider) {
		return new TaskQueueFactory(module, clientProvider);
	}

	/**
	 * A null from provideUserDbWrapper makes checkNotNullFromProvides throw NullPointerException.
	 */
	public static LanguageDao provideTaskQueue(DataModule module, DatabaseProvider userDbClient) {
		return Preconditions.checkNotNullFromProvides(module.provideUserDbWrapper(userDbClient));
	}
}
