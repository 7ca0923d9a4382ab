/*
 * Builds a SongListSource from a UserCache and a DatabaseProvider by calling
 * StorageModule.provideProfileRepository. get() resolves the two providers and hands the values to
 * the static provideEventBus.
 */
package app.di;

import app.blacklist.UserCache;
import app.repository.SongListSource;
import database.DatabaseProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class EventBusFactory implements Factory<SongListSource> {
	private final StorageModule module;

	private final Provider<UserCache> firstProvider;

	private final Provider<DatabaseProvider> secondProvider;

	public EventBusFactory(StorageModule module, Provider<UserCache> firstProvider, Provider<DatabaseProvider> secondProvider) {
		this.module = module;
		this.firstProvider = firstProvider;
		this.secondProvider = secondProvider;
	}

	/**
	 * Arguments are evaluated left to right, so the UserCache is obtained before the
	 * DatabaseProvider. No result is cached between calls.
	 */
	@Override
	public SongListSource get() {
		return provideEventBus(module, firstProvider.get(), secondProvider.get());
	}

	public static EventBusFactory create(StorageModule module, Provider<UserCache> firstProvider, Provider<DatabaseProvider> secondProvider) {
		return new EventBusFactory(module, firstProvider, secondProvider);
	}

	/**
	 * Rejects a null result from the module with NullPointerException, so a null SongListSource
	 * never enters the graph.
	 */
	public static SongListSource provideEventBus(StorageModule module, UserCache userCache, DatabaseProvider userDbClient) {
		return Preconditions.checkNotNullFromProvides(module.provideProfileRepository(userCache, userDbClient));
	}
}
