/*
 * Provides a JsonRequestBuilder by passing a DeviceId, the type ContextServiceFactory produces, to
 * SerializationModule.provideRequestConverter. SessionStoreFactory takes the resulting type as its
 * second input.
 */
package app.di;

import app.json2.JsonRequestBuilder;
import app.library.model.DeviceId;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class EventSourceFactory implements Factory<JsonRequestBuilder> {
	private final SerializationModule module;

	private final Provider<DeviceId> clientProvider;

	public EventSourceFactory(SerializationModule module, Provider<DeviceId> clientProvider) {
		this.module = module;
		this.clientProvider = clientProvider;
	}

	/**
	 * Resolves the DeviceId and calls the module afresh on every call.
	 */
	@Override
	public JsonRequestBuilder get() {
		return provideEventSource(module, clientProvider.get());
	}

	public static EventSourceFactory create(SerializationModule module, Provider<DeviceId> clientProvider) {
		return new EventSourceFactory(module, clientProvider);
	}

	/**
	 * Throws NullPointerException if provideRequestConverter returns null.
	 */
	public static JsonRequestBuilder provideEventSource(SerializationModule module, DeviceId httpClient) {
		return Preconditions.checkNotNullFromProvides(module.provideRequestConverter(httpClient));
	}
}
