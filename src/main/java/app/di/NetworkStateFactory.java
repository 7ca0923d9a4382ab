/*
 * Creates the DatabaseProvider from a Context and a FileManager through
 * DataModule.provideDbClient. CacheClientFactory, DownloaderFactory, HttpClientFactory,
 * ImageLoaderFactory, RepositoryFactory, SchedulerFactory, TaskQueueFactory, ThrottleFactory and
 * EventBusFactory all take this type as input.
 */
package app.di;

import android.content.Context;
import database.DatabaseProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import storage.FileManager;

public final class NetworkStateFactory implements Factory<DatabaseProvider> {
	private final DataModule module;

	private final Provider<Context> contextProvider;

	private final Provider<FileManager> dispatcherProvider;

	public NetworkStateFactory(DataModule module, Provider<Context> contextProvider, Provider<FileManager> dispatcherProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
		this.dispatcherProvider = dispatcherProvider;
	}

	/**
	 * The Context is resolved before the FileManager. This class does not cache, so each call
	 * invokes provideDbClient again.
	 */
	@Override
	public DatabaseProvider get() {
		return provideNetworkState(module, contextProvider.get(), dispatcherProvider.get());
	}

	public static NetworkStateFactory create(DataModule module, Provider<Context> contextProvider, Provider<FileManager> dispatcherProvider) {
		return new NetworkStateFactory(module, contextProvider, dispatcherProvider);
	}

	/**
	 * A null from provideDbClient makes checkNotNullFromProvides throw NullPointerException.
	 */
	public static DatabaseProvider provideNetworkState(DataModule module, Context context, FileManager coroutineDispatcherProvider) {
		return Preconditions.checkNotNullFromProvides(module.provideDbClient(context, coroutineDispatcherProvider));
	}
}
