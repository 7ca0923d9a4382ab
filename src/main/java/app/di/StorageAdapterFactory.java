/*
 * Supplies a SocketController by passing an EventSink, the type StorageFactory produces, to
 * BusModule.provideBusClient. SessionStoreFactory takes the result as its first input.
 */
package app.di;

import app.socket.SocketController;
import eventbus.EventSink;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class StorageAdapterFactory implements Factory<SocketController> {
	private final BusModule module;

	private final Provider<EventSink> storageProvider;

	public StorageAdapterFactory(BusModule module, Provider<EventSink> storageProvider) {
		this.module = module;
		this.storageProvider = storageProvider;
	}

	/**
	 * Each call resolves the EventSink again and rebuilds through the module.
	 */
	@Override
	public SocketController get() {
		return provideStorageAdapter(module, storageProvider.get());
	}

	public static StorageAdapterFactory create(BusModule module, Provider<EventSink> storageProvider) {
		return new StorageAdapterFactory(module, storageProvider);
	}

	/**
	 * A null from provideBusClient makes checkNotNullFromProvides throw NullPointerException.
	 */
	public static SocketController provideStorageAdapter(BusModule module, EventSink eventBusHandler) {
		return Preconditions.checkNotNullFromProvides(module.provideBusClient(eventBusHandler));
	}
}
