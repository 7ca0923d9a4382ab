/*
 * Builds a RemoteControl from a SocketController and a JsonRequestBuilder through
 * ServiceModule.provideAuthRepository. Those are the types StorageAdapterFactory and
 * EventSourceFactory supply. get() resolves both providers and forwards them to the static
 * provideSessionStore.
 */
package app.di;

import app.remote.RemoteControl;
import app.json2.JsonRequestBuilder;
import app.socket.SocketController;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SessionStoreFactory implements Factory<RemoteControl> {
	private final ServiceModule module;

	private final Provider<SocketController> firstProvider;

	private final Provider<JsonRequestBuilder> secondProvider;

	public SessionStoreFactory(ServiceModule module, Provider<SocketController> firstProvider, Provider<JsonRequestBuilder> secondProvider) {
		this.module = module;
		this.firstProvider = firstProvider;
		this.secondProvider = secondProvider;
	}

	/**
	 * The SocketController is resolved before the JsonRequestBuilder. Each call repeats both
	 * lookups and the module call.
	 */
	@Override
	public RemoteControl get() {
		return provideSessionStore(module, firstProvider.get(), secondProvider.get());
	}

	public static SessionStoreFactory create(ServiceModule module, Provider<SocketController> firstProvider, Provider<JsonRequestBuilder> secondProvider) {
		return new SessionStoreFactory(module, firstProvider, secondProvider);
	}

	/**
	 * checkNotNullFromProvides throws NullPointerException when provideAuthRepository returns
	 * null.
	 */
	public static RemoteControl provideSessionStore(ServiceModule module, SocketController webSocketClient, JsonRequestBuilder eventSource) {
		return Preconditions.checkNotNullFromProvides(module.provideAuthRepository(webSocketClient, eventSource));
	}
}
