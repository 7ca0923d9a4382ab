/*
 * Supplies an EventSink from BusModule.provideBusManager with no inputs. StorageAdapterFactory
 * takes this type as its input.
 */
package app.di;

import eventbus.EventSink;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StorageFactory implements Factory<EventSink> {
	private final BusModule module;

	public StorageFactory(BusModule module) {
		this.module = module;
	}

	/**
	 * Calls the module again on each call, with nothing cached.
	 */
	@Override
	public EventSink get() {
		return provideStorage(module);
	}

	public static StorageFactory create(BusModule module) {
		return new StorageFactory(module);
	}

	/**
	 * Throws NullPointerException if provideBusManager returns null.
	 */
	public static EventSink provideStorage(BusModule module) {
		return Preconditions.checkNotNullFromProvides(module.provideBusManager());
	}
}
