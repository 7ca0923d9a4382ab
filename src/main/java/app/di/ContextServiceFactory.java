/*
 * Produces a DeviceId for injection by passing a Context to SerializationModule.provideKeyStore.
 * The result is the same DeviceId type that EventSourceFactory takes as its input.
 */
package app.di;

import android.content.Context;
import app.library.model.DeviceId;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContextServiceFactory implements Factory<DeviceId> {
	private final SerializationModule module;

	private final Provider<Context> contextProvider;

	public ContextServiceFactory(SerializationModule module, Provider<Context> contextProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
	}

	/**
	 * The factory does no caching, so each call resolves the context again and calls the module
	 * again.
	 */
	@Override
	public DeviceId get() {
		return provideContextService(module, contextProvider.get());
	}

	public static ContextServiceFactory create(SerializationModule module, Provider<Context> contextProvider) {
		return new ContextServiceFactory(module, contextProvider);
	}

	/**
	 * checkNotNullFromProvides throws NullPointerException if provideKeyStore returns null.
	 */
	public static DeviceId provideContextService(SerializationModule module, Context context) {
		return Preconditions.checkNotNullFromProvides(module.provideKeyStore(context));
	}
}
